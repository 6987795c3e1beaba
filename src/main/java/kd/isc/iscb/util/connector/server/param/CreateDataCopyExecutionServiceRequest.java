/*
 * Wraps the rows pushed by a data copy trigger as a call of the "CreateDataCopyExecutionService"
 * service. build puts the trigger id and the data into the parameters, and parseResult returns the
 * raw result unchanged.
 */
package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Pushes data of a data copy trigger.
 */
public class CreateDataCopyExecutionServiceRequest extends ServiceRequest<Object> {

	private CreateDataCopyExecutionServiceRequest(Map<String, Object> params) {
		super("CreateDataCopyExecutionService", params);
	}

	public static CreateDataCopyExecutionServiceRequest build(String trigger, Collection<Map<String, Object>> data) {
		return new CreateDataCopyExecutionServiceRequest(eventParams(trigger, data));
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
