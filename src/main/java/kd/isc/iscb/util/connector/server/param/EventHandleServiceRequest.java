package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Pushes event data of any trigger type; the server picks the handling by the type code.
 */
public class EventHandleServiceRequest extends ServiceRequest<Object> {

	private EventHandleServiceRequest(Map<String, Object> params) {
		super("EventHandleService", params);
	}

	public static EventHandleServiceRequest build(String triggerType, String trigger, Collection<Map<String, Object>> data) {
		Map<String, Object> params = eventParams(trigger, data);
		params.put("trigger_type", triggerType);
		return new EventHandleServiceRequest(params);
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
