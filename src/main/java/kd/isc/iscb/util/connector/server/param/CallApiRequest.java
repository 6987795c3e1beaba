/*
 * Builds the "CallAPI" service call from a trigger id and its data through eventParams.
 * parseResult returns the raw result unchanged.
 */
package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Pushes data to an API trigger.
 */
public class CallApiRequest extends ServiceRequest<Object> {

	private CallApiRequest(Map<String, Object> params) {
		super("CallAPI", params);
	}

	public static CallApiRequest build(String trigger, Collection<Map<String, Object>> data) {
		return new CallApiRequest(eventParams(trigger, data));
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
