/*
 * Wraps a trigger id and its data as a call of "CreateDataFlowService". The constructor is
 * private, so build is the only way to create one. parseResult returns the raw result as is.
 */
package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Pushes data of a data flow trigger.
 */
public class CreateDataFlowRequest extends ServiceRequest<Object> {

	private CreateDataFlowRequest(Map<String, Object> params) {
		super("CreateDataFlowService", params);
	}

	public static CreateDataFlowRequest build(String trigger, Collection<Map<String, Object>> data) {
		return new CreateDataFlowRequest(eventParams(trigger, data));
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
