/*
 * Makes a "CreateFlowInstService" call with the trigger id under "trigger_id" and the data under
 * "data", built only through the static build method. parseResult passes the raw result through
 * unchanged.
 */
package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Starts a service flow with the pushed data.
 */
public class CreateFlowInstServiceRequest extends ServiceRequest<Object> {

	private CreateFlowInstServiceRequest(Map<String, Object> params) {
		super("CreateFlowInstService", params);
	}

	public static CreateFlowInstServiceRequest build(String trigger, Collection<Map<String, Object>> data) {
		return new CreateFlowInstServiceRequest(eventParams(trigger, data));
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
