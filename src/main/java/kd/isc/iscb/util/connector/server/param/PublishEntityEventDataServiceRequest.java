/*
 * Wraps an entity event trigger's id and data as a call of "PublishEntityEventDataService". The
 * private constructor leaves build as the only way to create one, and parseResult returns the raw
 * result unchanged.
 */
package kd.isc.iscb.util.connector.server.param;

import java.util.Collection;
import java.util.Map;

/**
 * Publishes data of an entity event trigger.
 */
public class PublishEntityEventDataServiceRequest extends ServiceRequest<Object> {

	private PublishEntityEventDataServiceRequest(Map<String, Object> params) {
		super("PublishEntityEventDataService", params);
	}

	public static PublishEntityEventDataServiceRequest build(String trigger, Collection<Map<String, Object>> data) {
		return new PublishEntityEventDataServiceRequest(eventParams(trigger, data));
	}

	@Override
	public Object parseResult(Object rawResult) {
		return rawResult;
	}
}
