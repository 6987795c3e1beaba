package kd.isc.iscb.util.script.misc;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CookieUtil {

	private CookieUtil() {
	}

	/**
	 * A copy of the cookie map at args[index], or an empty map when there is none, so the
	 * response's cookies can be added without touching the script's map.
	 */
	public static Map<String, Object> copyCookies(Object[] args, int index) {
		Map<String, Object> cookies = new LinkedHashMap<String, Object>();
		if (args.length > index && args[index] instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) args[index]).entrySet()) {
				cookies.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return cookies;
	}
}
