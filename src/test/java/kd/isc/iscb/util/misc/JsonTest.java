package kd.isc.iscb.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.data.Null;
import kd.isc.iscb.util.except.IscBizException;

public class JsonTest {

	@Test
	public void roundTrip() {
		Map<String, Object> inner = new LinkedHashMap<String, Object>();
		inner.put("text", "say \"hi\"\\ \n\t/ 中文 \u0001");
		inner.put("none", null);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("list", Arrays.<Object>asList(42, -7, 1L << 40, new BigDecimal("3.14"), true, inner));
		m.put("big", new BigDecimal("123456789012345678901234567890"));
		m.put("when", new Date(1700000000123L));
		m.put("result", Null.wrap(null));
		String json = Json.toString(m);
		assertTrue(json, json.startsWith("{\"list\":[42,-7,1099511627776,3.14,true,{\"text\":\"say \\\"hi\\\"\\\\ \\n\\t/ 中文 \\u0001\""));
		m.put("result", null);
		assertEquals(m, Json.toObject(json));
		// the same through a Reader, pretty-printed
		assertEquals(m, Json.toObject(new StringReader(Json.toString(m, true))));
	}

	@Test
	public void prettyAndJson2() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("a", Arrays.asList(1, 2));
		m.put("e", Arrays.asList());
		assertEquals("{\n  \"a\": [\n    1,\n    2\n  ],\n  \"e\": []\n}", Json.toString(m, true));
		// Json2 writes dates as readable text, which reads back as a string
		Date d = new Date(0);
		String text = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
		assertEquals("[\"" + text + "\",null]", Json2.toString(new Object[] { d, null }));
		assertEquals(Arrays.asList(text, null), Json.toObject(Json2.toString(new Object[] { d, null })));
	}

	@Test
	public void exceptionAsJson() {
		Map<?, ?> m = (Map<?, ?>) Json.toObject(Json.toString(new IscBizException("E1", "bad thing", new IllegalStateException("root"))));
		assertEquals("error", m.get("state"));
		assertEquals("E1", m.get("errorCode"));
		String msg = (String) m.get("errorMsg");
		assertTrue(msg, msg.contains("bad thing") && msg.contains("root"));
		// SQLException is Iterable, yet is written as an error object
		m = (Map<?, ?>) Json.toObject(Json.toString(new SQLException("no table")));
		assertEquals("java.sql.SQLException", m.get("errorCode"));
	}

	@Test
	public void malformed() {
		for (String s : new String[] { "", "{\"a\":1,}", "[1 2]", "\"abc", "tru", "{a:1}", "{\"a\":1} x", "-", "\"\\x\"" }) {
			try {
				Json.toObject(s);
				fail(s);
			} catch (IscBizException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("JSON"));
			}
		}
	}
}
