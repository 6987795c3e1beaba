package kd.isc.iscb.util.script.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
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

	@Test
	public void rules() {
		assertArrayEquals(new String[] { "a", "", "b", "" }, StringUtil.split("a,,b,", ','));
		assertEquals("a,null,1", StringUtil.join(Arrays.asList("a", null, 1)));
		assertEquals("A", StringUtil.rtrim("ABBB", 'B'));
		assertEquals(2, StringUtil.count("aaaa", "aa"));
		assertEquals("d", StringUtil.trim(" \t", "d"));
		assertTrue(StringUtil.equals(null, null));
		assertFalse(StringUtil.equals(null, ""));
		assertFalse(StringUtil.endsWith(new StringBuilder(), '零'));
	}
}
