package kd.isc.iscb.util.script.misc;

import java.util.Map;
import java.util.TreeMap;

public final class HttpHeaderUtil {

	private HttpHeaderUtil() {
	}

	/**
	 * A copy of the header map at args[index], or an empty map when there is none. Header names
	 * ignore case, as in HTTP, so "content-type" is found as "Content-Type".
	 */
	public static Map<String, Object> copyHeaders(Object[] args, int index) {
		Map<String, Object> headers = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		if (args.length > index && args[index] instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) args[index]).entrySet()) {
				headers.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return headers;
	}
}
