package kd.isc.iscb.util.script.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.isc.iscb.util.dt.D;

public final class HttpUtil {

	private HttpUtil() {
	}

	/**
	 * What the script HTTP functions return: {code, cookies, headers, body}.
	 */
	public static Object compositeReturns(int responseCode, Map<String, Object> cookies,
			Map<String, Object> headers, Object body) {
		Map<String, Object> map = new LinkedHashMap<String, Object>(8);
		map.put("code", responseCode);
		map.put("cookies", cookies);
		map.put("headers", headers);
		map.put("body", body);
		return map;
	}

	/**
	 * A Map as application/x-www-form-urlencoded text (UTF-8; a collection value repeats its name,
	 * a null value is left out); any other value as its text, null as null.
	 */
	public static String xFormEncode(Object params) {
		if (!(params instanceof Map)) {
			return params == null ? null : params.toString();
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
			if (e.getValue() instanceof Collection) {
				for (Object v : (Collection<?>) e.getValue()) {
					append(sb, e.getKey(), v);
				}
			} else {
				append(sb, e.getKey(), e.getValue());
			}
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, Object name, Object value) {
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		try {
			sb.append(URLEncoder.encode(String.valueOf(name), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw D.e(e);
		}
	}
}
