package kd.isc.iscb.util.script.misc;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void parseQueryString() {
		Map<String, Object> expected = new LinkedHashMap<String, Object>();
		expected.put("a", "1");
		expected.put("name", "x y&中");
		expected.put("flag", "");
		assertEquals(expected, kd.isc.iscb.util.misc.StringUtil.parse("a=1&name=x+y%26%E4%B8%AD&&flag"));
	}
}
