// Stand-in, not part of the library: the remote integration server the connector calls back.
package kd.isc.iscb.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.NetUtil;

/**
 * Stand-in for the remote integration server that the connector calls back. It serves on
 * 127.0.0.1 and answers from what it is sent:
 * <ul>
 * <li>POST /api/getAppToken.do: app_token "app-" + user; no user is refused as a wrong user or
 * password;</li>
 * <li>POST /api/login.do: a new access_token when apptoken is that of the user;</li>
 * <li>POST /api/logout.do: the access_token is no longer valid;</li>
 * <li>POST /kapi/app/iscb/IscServiceDispatcher?access_token=...: an unknown token gets the
 * unauthorised answer; LookupTargetOIDService answers src_oid + "@" + tar_table,
 * FindMappingValueService ruleNumber + ":" + value, and any other service its own parameters.</li>
 * </ul>
 * Every request body is kept in calls, with its path under "$path".
 */
public class IscServerStub {

	public final List<Map<String, Object>> calls = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final AtomicInteger next = new AtomicInteger();
	private final HttpServer server;

	/**
	 * Port 0 takes any free port.
	 */
	public IscServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Forgets every access token, as the server does when its sessions expire.
	 */
	public void revokeTokens() {
		tokens.clear();
	}

	public void stop() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, Object> body = (Map<String, Object>) Json.toObject(NetUtil.readText(ex.getRequestBody()));
		byte[] answer = Json.toString(answer(path, ex.getRequestURI().getQuery(), body)).getBytes(D.UTF_8);
		body.put("$path", path);
		calls.add(body);
		ex.sendResponseHeaders(200, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private Object answer(String path, String query, Map<String, Object> body) {
		if (path.endsWith("/api/getAppToken.do")) {
			String user = D.s(body.get("user"));
			return user == null ? error("用户名或密码错误") : data("app_token", "app-" + user);
		}
		if (path.endsWith("/api/login.do")) {
			if (!("app-" + body.get("user")).equals(body.get("apptoken"))) {
				return error("apptoken invalid");
			}
			String token = "token-" + next.incrementAndGet();
			tokens.add(token);
			return data("access_token", token);
		}
		if (path.endsWith("/api/logout.do")) {
			tokens.remove(body.get("access_token"));
			return data("access_token", body.get("access_token"));
		}
		if (query == null || !tokens.contains(query.substring(query.indexOf('=') + 1))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("error_code", "401");
			m.put("error_desc", "未经授权的访问。");
			return m;
		}
		String service = D.s(body.get("command"));
		if ("LookupTargetOIDService".equals(service)) {
			return body.get("src_oid") + "@" + body.get("tar_table");
		}
		if ("FindMappingValueService".equals(service)) {
			return body.get("ruleNumber") + ":" + body.get("value");
		}
		return body;
	}

	private static Map<String, Object> data(String key, Object value) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, value);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("data", data);
		return m;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", "error");
		m.put("errorCode", "500");
		m.put("errorMsg", message);
		return m;
	}
}
