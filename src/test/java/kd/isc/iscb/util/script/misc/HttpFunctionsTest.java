package kd.isc.iscb.util.script.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpFunctionsTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body = read(ex.getRequestBody());
				if (path.equals("/slow")) {
					sleep(1500);
				}
				String text;
				if (path.startsWith("/files/")) {
					ex.getResponseHeaders().add("Content-Disposition",
							"attachment; filename*=UTF-8''%E6%8A%A5%E8%A1%A8.txt");
					text = ex.getRequestURI().getQuery();
				} else if (path.startsWith("/named/")) {
					ex.getResponseHeaders().add("Content-Disposition", ex.getRequestHeaders().getFirst("X-D"));
					text = "x";
				} else if ("WSDL".equals(ex.getRequestURI().getQuery())) {
					text = "<definitions targetNamespace=\"http://t/\"/>";
				} else if (path.endsWith(".asmx")) {
					ex.getResponseHeaders().add("Set-Cookie", "tok=" + ex.getRequestHeaders().getFirst("X-A"));
					text = "<soap:Envelope><soap:Body><Ok>" + ex.getRequestHeaders().getFirst("Cookie")
							+ "</Ok></soap:Body></soap:Envelope>";
				} else {
					ex.getResponseHeaders().add("Set-Cookie", "tok=xyz; Path=/");
					ex.getResponseHeaders().add("X-R", "r");
					text = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
							+ ex.getRequestHeaders().getFirst("Cookie") + "|" + ex.getRequestHeaders().getFirst("X-A")
							+ "|" + new String(body, "UTF-8");
				}
				byte[] bytes = text.getBytes("UTF-8");
				ex.sendResponseHeaders(path.endsWith(".asmx") ? 200 : 201, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpDownloadFile.copyStream(in, out, Long.MAX_VALUE);
		return out.toByteArray();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdown();
	}

	private static Object run(String script, Object data) {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("base", base);
		vars.put("data", data);
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(vars));
	}

	@Test
	public void httpAccess2PostsBytesWithCookiesAndHeaders() throws IOException {
		List<?> r = (List<?>) run("c = {sid: '1'}; r = HttpAccess2(base + '/echo', 'post', data,"
				+ " 'application/octet-stream', c, {'x-a': 'b'});"
				+ " [r.code, r.headers['X-R'], r.cookies.tok, r.cookies.sid, c.tok, r.body]", "abc".getBytes("UTF-8"));
		assertEquals(Arrays.asList(201, "r", "xyz", "1", null), r.subList(0, 5));
		assertEquals("POST|application/octet-stream|sid=1|b|abc", new String((byte[]) r.get(5), "UTF-8"));
	}

	@Test
	public void httpAccess2TimesOut() {
		try {
			new HttpAccess2().call(null, new Object[] { base + "/slow", "GET", null, null, null, null, 200 });
			fail();
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
		}
	}

	@Test
	public void downloadReturnsDataAndFileName() throws IOException {
		List<?> r = (List<?>) run("r = HttpDownloadFile(base + '/files/r', 'GET', {q: 'a b'}, null);"
				+ " [r.code, r.body.filename, r.body.data]", null);
		assertEquals(Arrays.asList(201, "报表.txt"), r.subList(0, 2));
		assertArrayEquals("q=a+b".getBytes("UTF-8"), (byte[]) r.get(2));
	}

	@Test
	public void downloadFileNameFromPlainDispositions() {
		assertEquals(Arrays.asList("r 1.txt", "r2.txt", "a.txt"),
				run("function f(u, d) { return HttpDownloadFile(u + '/named/a.txt', 'GET', null, null, null, {'X-D': d}).body.filename; }"
						+ " [f(base, 'attachment; filename=\"r 1.txt\"; size=1'), f(base, 'attachment; filename=r2.txt; size=1'),"
						+ " f(base, 'inline')]", null));
	}

	@Test
	public void downloadOverTheLimitIsRefused() {
		System.setProperty("ISC_MAX_FILE_SIZE", "3");
		try {
			new HttpDownloadFile().call(null, new Object[] { base + "/files/r", "GET", "q=12345", "UTF-8" });
			fail();
		} catch (IscBizException e) {
			assertTrue(e.getMessage().contains("ISC_MAX_FILE_SIZE"));
		} finally {
			System.clearProperty("ISC_MAX_FILE_SIZE");
		}
	}

	@Test
	public void callWebServiceSendsCookiesAndHeaders() {
		Object r = run("r = CallWebService(base + '/ws.asmx', 'Ok', {}, {sid: '1'}, {'X-A': 'v'});"
				+ " [r.code, r.body['soap:Body'].Ok, r.cookies.tok]", null);
		assertEquals(Arrays.asList(200, "sid=1", "v"), r);
	}
}
