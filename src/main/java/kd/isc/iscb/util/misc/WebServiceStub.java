/*
 * Calls a SOAP web service over HTTP and turns the XML reply into nested maps, lists and strings.
 * The constructor resolves the service's target namespace from its WSDL, looking it up first in a
 * static cache keyed by URL. That namespace becomes the xmlns of the operation element and, for
 * .asmx endpoints, the prefix of the SOAPAction header. invoke builds an envelope from a parameter
 * map and posts it, with the decorator hooks run around the submission, then converts the reply. A
 * non-200 reply whose body parses to a map is returned flagged with $failed; otherwise it throws.
 */
package kd.isc.iscb.util.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.isc.iscb.util.data.LocalCache;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.misc.Xml;
import kd.isc.iscb.util.script.misc.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <h3>Web Service Client Stub</h3>
 */
public class WebServiceStub {

	private Logger log;

	private String url;
	private String charset;
	private boolean isAsmx;
	private String m_domain;
	private static final String SOAP_ACTION = "SOAPAction";

	/**
	 * 构建web调用
	 *
	 * @param url
	 * @param charset
	 */
	public WebServiceStub(String url, String charset) {
		this(url, charset, Logger.NONE);
	}

	/**
	 * 构建web调用
	 *
	 * @param url
	 * @param charset
	 * @param log
	 */
	public WebServiceStub(String url, String charset, Logger log) {
		// Chooses both the SOAPAction form and whether parameter elements get an empty xmlns.
		this.isAsmx = url.endsWith(".asmx");
		this.url = url;
		this.log = log;
		this.charset = charset;
		// Resolved eagerly, so an unreachable or unparsable WSDL fails the constructor rather than
		// the later invoke.
		this.m_domain = getDomain(url);
	}

	/**
	 * 根据url获取命名空间，url+?wsdl的形式
	 *
	 * @param url
	 * @return
	 */
	private static String getDomain(String url) {
		// On a miss the WSDL is fetched and stored under the plain endpoint URL.
		String domain = cache.get(url);
		if (domain == null) {
			domain = loadDomain(url);
			cache.put(url, domain);
		}
		return domain;
	}

	private static String loadDomain(String url) {
		try {
			// The WSDL is always decoded as UTF-8, whatever charset the stub uses for calls; only
			// the root element's targetNamespace attribute is kept.
			String xml = NetUtil.httpRead(url + "?WSDL", "UTF-8");
			Document doc = Xml.parse(xml);
			Element root = doc.getDocumentElement();
			return root.getAttribute("targetNamespace");
		} catch (Exception e) {
			throw CommonError.WSDL_ERROR.create(e, url, e.getMessage());
		}
	}

	/**
	 * 调用接口方法
	 *
	 * @param method
	 * @param params
	 * @return
	 */
	public Object invoke(String method, Map<String, Object> params) {
		return invoke(method, params, NetUtil.ConnectionDecorator.NONE);
	}

	/**
	 * 调用接口方法
	 *
	 * @param method
	 * @param params
	 * @param decorator
	 * @return
	 */
	public Object invoke(String method, Map<String, Object> params, NetUtil.ConnectionDecorator decorator) {
		String data = generateSoapMessage(method, params);
		log.info(data);
		try {
			HttpURLConnection http = send(method, data, decorator);
			return handleResponse(http);
		} catch (IOException e) {
			throw CommonError.WEB_SERVICE_ERROR.wrap(e);
		}
	}

	/**
	 * 处理返回结果
	 *
	 * @param http
	 * @return
	 * @throws IOException
	 */
	private Object handleResponse(HttpURLConnection http) throws IOException {
		// Any status other than 200, including other 2xx codes, is handled as an error reply.
		int code = http.getResponseCode();
		switch (code) {
		case HttpURLConnection.HTTP_OK:
			InputStream in = http.getInputStream();
			try {
				return parseResponse(readResponse(in));
			} finally {
				in.close();
			}
		default:
			return parseError(http, code);
		}
	}

	private Object parseError(HttpURLConnection http, int code) throws IOException {
		InputStream err = http.getErrorStream();
		if (err == null) {
			// No error body to parse: the status itself is the error.
			throw new IOException(code + " " + http.getResponseMessage());
		}
		try {
			String xml = readResponse(err);
			Object result = parseResponse(xml);
			// Only a map result is returned; a reply whose root holds just text yields a String,
			// and the raw XML is thrown instead.
			if (result instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) result;
				map.put("$failed", Boolean.TRUE);
				map.put("$responseCode", code);
				map.put("$responseMessage", http.getResponseMessage());
				return map;
			} else {
				throw new IOException(xml);
			}
		} finally {
			err.close();
		}
	}

	private Object parseResponse(String xml) {
		log.info(xml);
		Document doc = Xml.parse(xml);
		Node node = doc.getDocumentElement();
		// The root element itself is dropped, so for a typical SOAP reply the map's key is the
		// qualified body tag, e.g. "soap:Body", holding the nested content.
		return wrap(node.getChildNodes());
	}

	/**
	 * 输出为map或字符串
	 *
	 * @param children
	 * @return
	 */
	public static Object wrap(NodeList children) {
		// A lone text child collapses to its string; any element child, or more than one child,
		// produces a map, with stray text kept under "#text".
		switch (children.getLength()) {
		case 0:
			return null;
		case 1:
			Node e = children.item(0);
			if (e instanceof Text) {
				return e.getTextContent();
			} else {
				return wrapList(children);
			}
		default:
			return wrapList(children);
		}
	}

	private static Map<String, Object> wrapList(NodeList children) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			if (c instanceof Element) {
				wrapElement(map, (Element) c);
			} else {
				wrapTextContent(map, c);
			}
		}
		return map;
	}

	/**
	 * Comments and other non-element nodes also arrive here; all of them share the single "#text"
	 * key, so a later one overwrites an earlier one.
	 */
	private static void wrapTextContent(Map<String, Object> map, Node c) {
		String text = D.s(c.getTextContent());
		if (text != null) {
			map.put("#text", text);
		}
	}

	/**
	 * Repeated sibling tags become a list in document order, e.g. <a>1</a><a>2</a><a>3</a> gives
	 * "a" -> ["1", "2", "3"]; wrap never returns a List, so an existing List can only be one built
	 * here.
	 */
	private static void wrapElement(Map<String, Object> map, Element e) {
		String key = e.getTagName();
		Object value = wrap(e.getChildNodes());
		Object old = map.get(key);
		// An earlier element of that name starts a list, even when its value was null.
		if (!map.containsKey(key)) {
			map.put(key, value);
		} else if (old instanceof List) {
			((List<Object>) old).add(value);
		} else {
			List<Object> list = new ArrayList<Object>();
			list.add(old);
			list.add(value);
			map.put(key, list);
		}
	}

	private String readResponse(InputStream is) throws IOException {
		// Decodes with the stub's configured charset, not any charset named in the reply headers.
		Reader reader = new InputStreamReader(is, this.charset);
		StringBuilder sb = new StringBuilder();
		for (int c = reader.read(); c >= 0; c = reader.read()) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * 发送请求
	 *
	 * @param method
	 * @param data
	 * @param decorator
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection send(String method, String data, NetUtil.ConnectionDecorator decorator) throws IOException {
		HttpURLConnection http = createConnection();
		byte[] bytes = data.getBytes(this.charset);
		// beforeSubmit runs before the defaults, so Content-Type or SOAPAction values it sets are
		// kept; afterSubmit runs once the body has been written and closed, before the response is
		// read.
		decorator.beforeSubmit(http);
		setDefaultProperties(method, http, bytes);
		setRequest(http, bytes);
		decorator.afterSubmit(http);
		return http;
	}

	private void setRequest(HttpURLConnection http, byte[] bytes) throws IOException {
		OutputStream out = http.getOutputStream();
		try {
			out.write(bytes);
			out.flush();
		} finally {
			out.close();
		}
	}

	private void setDefaultProperties(String method, HttpURLConnection http, byte[] bytes) {
		if (D.s(http.getRequestProperty("Content-Type")) == null) {
			http.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
		}
		// Always overwritten, since it must match the byte length in the stub's charset.
		http.setRequestProperty("Content-Length", String.valueOf(bytes.length));
		if (D.s(http.getRequestProperty(SOAP_ACTION)) == null) {
			if (isAsmx) {
				http.setRequestProperty(SOAP_ACTION, m_domain + method);
			} else {
				http.setRequestProperty(SOAP_ACTION, method);
			}
		}
		http.setConnectTimeout(NetUtil.TIMEOUT);
		http.setReadTimeout(NetUtil.TIMEOUT);
	}

	private HttpURLConnection createConnection() throws IOException {
		URL url = new URL(this.url);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		// Required before getOutputStream can be used to write the envelope.
		http.setDoOutput(true);
		return http;
	}

	private String generateSoapMessage(String method, Map<String, Object> params) {
		Document doc = Xml.newDocument();
		Element env = doc.createElement("soap:Envelope");
		env.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		env.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		env.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		doc.appendChild(env);
		Element body = doc.createElement("soap:Body");
		env.appendChild(body);
		Element op = doc.createElement(method);
		// Makes the operation element, and by inheritance its children, belong to the WSDL target
		// namespace.
		op.setAttribute("xmlns", m_domain);
		body.appendChild(op);
		wrap(op, params, this.isAsmx);
		return Xml.toString(doc);
	}

	/**
	 * 请求参数格式化
	 *
	 * @param root
	 * @param params
	 */
	public static void wrap(Element root, Map<String, Object> params) {
		// Always builds parameters in the .asmx style, without the empty xmlns override.
		for (Map.Entry<String, Object> e : params.entrySet()) {
			appendParam(root, e, true);
		}
	}

	private static void wrap(Element root, Map<String, Object> params, boolean isAsmx) {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			appendParam(root, e, isAsmx);
		}
	}

	private static void appendParam(Element op, Map.Entry<String, Object> e, boolean isAsmx) {
		Object value = e.getValue();
		// A null value produces no element at all, so the parameter is omitted rather than sent
		// empty.
		if (value == null)
			return;
		String name = e.getKey();
		// Collections and arrays repeat the element once per item, e.g. {"id": [1, 2]} gives
		// <id>1</id><id>2</id>.
		if (value instanceof Collection<?>) {
			for (Object item : (Collection<?>) value) {
				appendParam(op, name, item, isAsmx);
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0, length = Array.getLength(value); i < length; i++) {
				Object item = Array.get(value, i);
				appendParam(op, name, item, isAsmx);
			}
		} else {
			appendParam(op, name, value, isAsmx);
		}
	}

	private static void appendParam(Element op, String name, Object value, boolean isAsmx) {
		Element param = op.getOwnerDocument().createElement(name);
		if (!isAsmx) {
			// For non-.asmx services the empty default namespace keeps parameters unqualified
			// instead of inheriting the operation's namespace.
			param.setAttribute("xmlns", "");
		}
		op.appendChild(param);
		// Nested maps recurse into child elements, with the same null, collection and array
		// handling at each level.
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Set<Map.Entry<String, Object>>) ((Map) value).entrySet())) {
				appendParam(param, e, isAsmx);
			}
		} else {
			param.setTextContent(D.s(value));
		}
	}

	/**
	 * Holds at most 2048 endpoint namespaces, shared by all stub instances.
	 */
	private static final LocalCache<String, String> cache = new LocalCache<String, String>(2048);
}
