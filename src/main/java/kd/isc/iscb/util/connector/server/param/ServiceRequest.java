package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A call of a service on the integration server: its name, its parameters (the caller adds
 * "command" to them) and how its raw result is read.
 */
public abstract class ServiceRequest<R> {

	private final String serviceName;
	private final Map<String, Object> params;

	protected ServiceRequest(String serviceName, Map<String, Object> params) {
		this.serviceName = serviceName;
		this.params = params;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public abstract R parseResult(Object rawResult);

	/**
	 * The parameters of an event push: the trigger and the events' data.
	 */
	protected static Map<String, Object> eventParams(String trigger, Collection<Map<String, Object>> data) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("trigger_id", trigger);
		params.put("data", data);
		return params;
	}
}
