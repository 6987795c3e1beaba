/*
 * Starts one local HttpServer before all tests and stops it after them. A single handler
 * dispatches on path and query to scripted replies: an echo, a GBK text, a pending-then-polled
 * service, JSON errors, WSDL documents, a SOAP fault and a default SOAP response. The tests call
 * NetUtil's HTTP helpers and WebServiceStub against base. The default SOAP branch stores the last
 * SOAPAction and body in static volatile fields, because the handler runs on the server's threads
 * and webServiceCall reads them from the test thread.
 */
package kd.isc.iscb.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.misc.Xml;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NetUtilTest {

	private static HttpServer server;
	private static String base;
	/** The last SOAP request: its SOAPAction and body. */
	private static volatile String soapAction, soapBody;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 takes any free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String query = ex.getRequestURI().getQuery();
				// The body is read before dispatch, so every branch can inspect it.
				String body = NetUtil.readText(ex.getRequestBody());
				if (path.equals("/echo")) {
					// Sends back the request's Content-Type and body joined by "|", so the test
					// can check both.
					reply(ex, 200, ex.getRequestHeaders().getFirst("Content-Type") + "|" + body, "UTF-8");
				} else if (path.equals("/gbk")) {
					// Encoded as GBK, so reading it back is correct only when GBK is the charset
					// used.
					reply(ex, 200, "中文", "GBK");
				} else if (path.equals("/svc")) {
					// the first call is pending, polling with get_result gives the result
					if (body.contains("get_result")) {
						// Only a poll that names id1 gets {"r":42}; any other poll gets an empty
						// object.
						reply(ex, 200, body.contains("\"id1\"") ? "{\"r\":42}" : "{}", "UTF-8");
					} else {
						// A first call gets an id with $keep-waiting true, so asyncHttpInvoke has
						// to poll before it gets a result.
						reply(ex, 200, "{\"$id\":\"id1\",\"$keep-waiting\":true}", "UTF-8");
					}
				} else if (path.equals("/fail")) {
					reply(ex, 200, "{\"state\":\"error\",\"errorCode\":\"E1\",\"errorMsg\":\"bad\"}", "UTF-8");
				} else if (path.equals("/deny")) {
					reply(ex, 401, "{\"error_code\":\"401\",\"error_desc\":\"denied\"}", "UTF-8");
				} else if ("WSDL".equals(query) && path.startsWith("/gone")) {
					reply(ex, 404, "<html>not found</html>", "UTF-8");
				} else if ("WSDL".equals(query)) {
					reply(ex, 200, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"http://t/\"/>",
							"UTF-8");
				} else if (path.equals("/fault.asmx")) {
					reply(ex, 500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
							+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>boom</faultstring></soap:Fault>"
							+ "</soap:Body></soap:Envelope>", "UTF-8");
				} else {
					// Any other path is treated as a SOAP endpoint that answers to Add.
					soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
					soapBody = body;
					reply(ex, 200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soap:Body>"
							+ "<AddResponse><r>1</r><r>2</r><n><x>3</x></n><e/><e>5</e></AddResponse></soap:Body>\n</soap:Envelope>",
							"UTF-8");
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void reply(HttpExchange ex, int code, String text, String charset) throws IOException {
		byte[] bytes = text.getBytes(charset);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void postsJsonAndReadsWithCharset() {
		// httpPost sends application/json with charset UTF-8, and the echo hands back that header
		// and the body unchanged.
		assertEquals("application/json; charset=UTF-8|{\"a\":\"中\"}",
				NetUtil.readText(NetUtil.httpPost(base + "/echo", "{\"a\":\"中\"}")));
		assertEquals("中文", NetUtil.httpRead(base + "/gbk", "GBK"));
	}

	@Test
	public void asyncInvokePollsUntilTheResultArrives() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "LookupTargetOIDService");
		// The /svc reply asks to keep waiting, and the poll then returns {"r":42}; the result is
		// that map.
		Object result = NetUtil.asyncHttpInvoke(base + "/svc?access_token=t", params);
		assertEquals(42, ((Number) ((Map<?, ?>) result).get("r")).intValue());
	}

	@Test
	public void asyncInvokeErrorsKeepTheirText() {
		try {
			NetUtil.asyncHttpInvoke(base + "/deny", new HashMap<String, Object>());
			fail();
		} catch (RuntimeException e) {
			// The 401 reply's fields appear in the exception text as error_desc=denied.
			assertTrue(e.getMessage(), e.getMessage().contains("error_desc=denied"));
		}
		try {
			NetUtil.asyncHttpInvoke(base + "/fail", new HashMap<String, Object>());
			fail();
		} catch (IscBizException e) {
			// A JSON reply with state "error" becomes an IscBizException carrying its errorCode
			// and errorMsg.
			assertEquals("E1", e.getCode());
			assertEquals("bad", e.getMessage());
		}
	}

	@Test
	public void transportFailureKeepsTheIOExceptionAsCause() throws IOException {
		// A free port is found and closed again, so nothing listens on it and the call fails at
		// the transport level.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		try {
			NetUtil.asyncHttpInvoke("http://127.0.0.1:" + port + "/x", new HashMap<String, Object>());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void webServiceCall() {
		Map<String, Object> inner = new LinkedHashMap<String, Object>();
		inner.put("x", 3);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("a", Arrays.asList(1, 2));
		params.put("m", inner);
		// A null parameter is left out of the request, which the skip check below confirms.
		params.put("skip", null);
		Object result = new WebServiceStub(base + "/calc.asmx", "UTF-8").invoke("Add", params);

		assertEquals("http://t/Add", soapAction);
		Document doc = Xml.parse(soapBody);
		Element op = (Element) doc.getElementsByTagName("Add").item(0);
		assertEquals("http://t/", op.getAttribute("xmlns"));
		// The list [1, 2] is written as two repeated a elements, and the map becomes a nested x
		// element.
		assertEquals(2, op.getElementsByTagName("a").getLength());
		assertEquals("3", op.getElementsByTagName("x").item(0).getTextContent());
		assertEquals(0, op.getElementsByTagName("skip").getLength());

		Map<?, ?> response = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) result).get("soap:Body")).get("AddResponse");
		assertEquals(Arrays.asList("1", "2"), response.get("r"));
		assertEquals("3", ((Map<?, ?>) response.get("n")).get("x"));
		// Repeated elements become a list, a nested element becomes a map, and the empty <e/>
		// reads as null.
		assertEquals(Arrays.asList(null, "5"), response.get("e"));
	}

	@Test
	public void webServiceFaultComesBackAsFailed() {
		Map<?, ?> result = (Map<?, ?>) new WebServiceStub(base + "/fault.asmx", "UTF-8").invoke("Add",
				new HashMap<String, Object>());
		// A 500 SOAP fault is not thrown: the parsed envelope comes back with $failed and
		// $responseCode added.
		assertEquals(Boolean.TRUE, result.get("$failed"));
		assertEquals(500, result.get("$responseCode"));
		Map<?, ?> fault = (Map<?, ?>) ((Map<?, ?>) result.get("soap:Body")).get("soap:Fault");
		assertEquals("boom", fault.get("faultstring"));
	}

	@Test
	public void missingWsdlIsAnError() {
		try {
			// The constructor already requests the WSDL, which gives 404 for /gone, so it throws
			// with the address in the message.
			new WebServiceStub(base + "/gone.asmx", "UTF-8");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("gone.asmx"));
		}
	}
}
