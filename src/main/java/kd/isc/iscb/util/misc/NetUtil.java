package kd.isc.iscb.util.misc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

/**
 * HTTP over plain HttpURLConnection. Transport failures come out as the exception of D.e, with the
 * IOException as cause.
 */
public final class NetUtil {

	/**
	 * Connect and read timeout in milliseconds, from the system property net_timeout (default 5
	 * minutes), the same property HttpAccess2 reads.
	 */
	public static final int TIMEOUT = D.i(System.getProperty("net_timeout", "300000"));

	private static final long POLL_INTERVAL = 500;

	private static String serverId;

	private NetUtil() {
	}

	/**
	 * Hooks around a request: beforeSubmit runs before the body is written, afterSubmit after it
	 * and before the response body is read.
	 */
	public interface ConnectionDecorator {

		ConnectionDecorator NONE = new ConnectionDecorator() {
			@Override
			public void beforeSubmit(HttpURLConnection http) {
			}

			@Override
			public void afterSubmit(HttpURLConnection http) {
			}
		};

		void beforeSubmit(HttpURLConnection http) throws IOException;

		void afterSubmit(HttpURLConnection http) throws IOException;
	}

	/**
	 * "pid@host(address)" of this JVM.
	 */
	public static String getServerId() {
		if (serverId == null) {
			String id = ManagementFactory.getRuntimeMXBean().getName();
			try {
				id = id + "(" + InetAddress.getLocalHost().getHostAddress() + ")";
			} catch (IOException e) {
				// the name alone still tells servers apart
			}
			serverId = id;
		}
		return serverId;
	}

	/**
	 * Sends the request and returns the response body; for a status of 400 or more the error body
	 * (empty when there is none), so the caller reads the status from its decorator. A body given
	 * with GET is appended to the url as the query string.
	 */
	public static InputStream httpAccess(String url, String method, byte[] body, String contentType,
			ConnectionDecorator decorator, int timeout) {
		try {
			String m = method == null ? "GET" : method.toUpperCase();
			if (body != null && "GET".equals(m)) {
				url = url + (url.indexOf('?') < 0 ? '?' : '&') + new String(body, D.UTF_8);
				body = null;
			}
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setRequestMethod(m);
			http.setConnectTimeout(timeout);
			http.setReadTimeout(timeout);
			decorator.beforeSubmit(http);
			if (contentType != null) {
				http.setRequestProperty("Content-Type", contentType);
			}
			if (body != null) {
				http.setDoOutput(true);
				OutputStream out = http.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			decorator.afterSubmit(http);
			if (http.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
				return http.getInputStream();
			}
			InputStream err = http.getErrorStream();
			return err == null ? new ByteArrayInputStream(new byte[0]) : err;
		} catch (IOException e) {
			throw D.e(e);
		}
	}

	/**
	 * POSTs a JSON text as UTF-8 and returns the response body (the error body for a failed status).
	 */
	public static Reader httpPost(String url, String json) {
		InputStream in = httpAccess(url, "POST", json.getBytes(D.UTF_8), "application/json; charset=UTF-8",
				ConnectionDecorator.NONE, TIMEOUT);
		return new InputStreamReader(in, D.UTF_8);
	}

	/**
	 * GETs url and decodes the body with charset; a failed status is an error.
	 */
	public static String httpRead(String url, String charset) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setConnectTimeout(TIMEOUT);
			http.setReadTimeout(TIMEOUT);
			return readText(new InputStreamReader(http.getInputStream(), charset));
		} catch (IOException e) {
			throw D.e(e);
		}
	}

	/**
	 * Calls a connector-style service: params go as JSON; while the answer is {"$id": id,
	 * "$keep-waiting": true} the same url is polled with the command get_result. An error answer is
	 * thrown: {"state":"error","errorCode":…,"errorMsg":…} (how Json writes a failure) with its
	 * message and code, one carrying error_code or error_desc with the whole answer as its message.
	 */
	public static Object asyncHttpInvoke(String url, Map<String, Object> params) {
		Object result = invoke(url, params);
		while (isKeepWaiting(result)) {
			// get_result answers at once when the result is still pending, so pause between polls
			D.sleep(POLL_INTERVAL);
			Map<String, Object> poll = new HashMap<String, Object>();
			poll.put("command", "get_result");
			poll.put("$id", ((Map<?, ?>) result).get("$id"));
			result = invoke(url, poll);
		}
		return result;
	}

	private static Object invoke(String url, Map<String, Object> params) {
		String text = readText(httpPost(url, Json.toString(params, true)));
		Object result = Json.toObject(text);
		if (result instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) result;
			if ("error".equals(map.get("state"))) {
				throw new IscBizException(D.s(map.get("errorCode")), D.s(map.get("errorMsg")), null);
			}
			if (map.containsKey("error_code") || map.containsKey("error_desc")) {
				throw new IscBizException(D.s(map.get("error_code")), String.valueOf(map), null);
			}
		}
		return result;
	}

	private static boolean isKeepWaiting(Object result) {
		return result instanceof Map && D.x(((Map<?, ?>) result).get("$keep-waiting"));
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String readText(InputStream in) {
		return readText(new InputStreamReader(in, D.UTF_8));
	}

	/**
	 * Reads to the end and closes the reader.
	 */
	public static String readText(Reader reader) {
		try {
			try {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
					sb.append(buf, 0, n);
				}
				return sb.toString();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw D.e(e);
		}
	}
}
