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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.isc.iscb.util.except.IscBizException;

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

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	@Test
	public void httpAccess2PostsBytesWithCookiesAndHeaders() throws IOException {
		Map<String, Object> cookies = map("sid", "1");
		Map<?, ?> result = (Map<?, ?>) new HttpAccess2().call(null, new Object[] { base + "/echo", "post",
				"abc".getBytes("UTF-8"), "application/octet-stream", cookies, map("x-a", "b") });
		assertEquals(201, result.get("code"));
		assertEquals("POST|application/octet-stream|sid=1|b|abc", new String((byte[]) result.get("body"), "UTF-8"));
		Map<?, ?> headers = (Map<?, ?>) result.get("headers");
		assertEquals("r", headers.get("X-R"));
		Map<?, ?> returned = (Map<?, ?>) result.get("cookies");
		assertEquals("xyz", returned.get("tok"));
		assertEquals("1", returned.get("sid"));
		// the script's own map is not touched
		assertEquals(1, cookies.size());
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
		Map<?, ?> result = (Map<?, ?>) new HttpDownloadFile().call(null,
				new Object[] { base + "/files/r", "GET", map("q", "a b"), null });
		assertEquals(201, result.get("code"));
		Map<?, ?> file = (Map<?, ?>) result.get("body");
		assertEquals("报表.txt", file.get("filename"));
		assertArrayEquals("q=a+b".getBytes("UTF-8"), (byte[]) file.get("data"));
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
		Map<?, ?> result = (Map<?, ?>) new CallWebService().call(null, new Object[] { base + "/ws.asmx", "Ok",
				Collections.emptyMap(), map("sid", "1"), map("X-A", "v") });
		assertEquals(200, result.get("code"));
		assertEquals("sid=1", ((Map<?, ?>) ((Map<?, ?>) result.get("body")).get("soap:Body")).get("Ok"));
		assertEquals("v", ((Map<?, ?>) result.get("cookies")).get("tok"));
	}
}
