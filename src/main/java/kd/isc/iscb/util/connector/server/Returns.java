package kd.isc.iscb.util.connector.server;

import java.util.Map;

/**
 * Where a command puts its results. The first result goes to the caller waiting in getResult.
 */
public interface Returns {

	String getId();

	/**
	 * Waits for the first result; null when none came in time.
	 */
	Object getResult();

	void setResult(Object result);

	/**
	 * Marks the map with "$has_more" and the call's "$id" before setting it.
	 */
	void setResult(Map<String, Object> result, boolean hasMore);
}
