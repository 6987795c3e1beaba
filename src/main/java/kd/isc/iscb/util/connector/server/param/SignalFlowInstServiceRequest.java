/*
 * Builds the request for the service named SignalFlowInstService from a trigger and its event rows
 * via eventParams; only build can create one, and the raw result passes through untouched.
 */
package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Signals service flows waiting for the event.
 */
public class SignalFlowInstServiceRequest extends ServiceRequest<Object> {

	private SignalFlowInstServiceRequest(Map<String, Object> params) {
		super("SignalFlowInstService", params);
	}

	public static SignalFlowInstServiceRequest build(String trigger, Collection<Map<String, Object>> data) {
		return new SignalFlowInstServiceRequest(eventParams(trigger, data));
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
