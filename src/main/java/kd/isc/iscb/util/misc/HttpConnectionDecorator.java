package kd.isc.iscb.util.misc;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.dt.D;

/**
 * Sends the given cookies and headers with a request. After the request the cookie map also holds
 * the cookies the response sets, and the header map holds the response headers instead of the
 * request ones (a value is a List when the header repeats).
 */
public class HttpConnectionDecorator implements NetUtil.ConnectionDecorator {

	private Map<String, Object> cookies;
	private Map<String, Object> headers;
	private int responseCode;

	public HttpConnectionDecorator(Map<String, Object> requestCookies, Map<String, Object> requestHeaders) {
		this.cookies = requestCookies;
		this.headers = requestHeaders;
	}

	@Override
	public void beforeSubmit(HttpURLConnection http) throws IOException {
		for (Map.Entry<String, Object> e : headers.entrySet()) {
			if (e.getValue() instanceof List) {
				for (Object v : (List<?>) e.getValue()) {
					http.addRequestProperty(e.getKey(), D.s(v));
				}
			} else if (e.getValue() != null) {
				http.setRequestProperty(e.getKey(), D.s(e.getValue()));
			}
		}
		if (!cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : cookies.entrySet()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(e.getKey()).append('=').append(D.s(e.getValue(), ""));
			}
			http.setRequestProperty("Cookie", sb.toString());
		}
	}

	@Override
	public void afterSubmit(HttpURLConnection http) throws IOException {
		responseCode = http.getResponseCode();
		headers.clear();
		for (Map.Entry<String, List<String>> e : http.getHeaderFields().entrySet()) {
			String name = e.getKey();
			// the status line comes under a null name
			if (name == null) {
				continue;
			}
			List<String> values = e.getValue();
			headers.put(name, values.size() == 1 ? values.get(0) : new ArrayList<Object>(values));
			if ("Set-Cookie".equalsIgnoreCase(name) || "Set-Cookie2".equalsIgnoreCase(name)) {
				for (String value : values) {
					for (HttpCookie cookie : HttpCookie.parse(value)) {
						cookies.put(cookie.getName(), cookie.getValue());
					}
				}
			}
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public Map<String, Object> getHeader() {
		return headers;
	}

	public Map<String, Object> getCookies() {
		return cookies;
	}
}
