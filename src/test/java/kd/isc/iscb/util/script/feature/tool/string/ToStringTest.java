package kd.isc.iscb.util.script.feature.tool.string;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

/**
 * Text and values: joining values to text, char, getAll/putAll, NewArray, ClassPath and ClassInfo.
 */
public class ToStringTest {

	private static Object eval(String script, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(vars));
	}

	@Test
	public void textOfValues() {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("t", Timestamp.valueOf("2024-08-15 10:20:30.5"));
		vars.put("d", Date.valueOf("2024-08-15"));
		vars.put("b", new byte[] { 10, -1 });
		assertEquals(Arrays.asList("t=2024-08-15 10:20:30", "d=2024-08-15", "n=1000", "m={\"a\":[1,\"x\"]}", "b=0aff", 'A', 'A'),
				eval("['t=' + t, 'd=' + d, 'n=' + 1e3N, 'm=' + {a: [1, 'x']}, 'b=' + b, char('A'), char(65)]",
						vars));
	}

	@Test
	public void valuesByName() {
		Map<String, Object> vars = new HashMap<String, Object>();
		List<?> r = (List<?>) eval("a = 1; putAll({x: 2, y: 3}); m = {}; putAll({p: 1, q: 2}, m, ['q']);"
				+ " [getAll({}, ['a', 'x', 'z']), y, m, NewArray([1, '2'], 4), ClassPath('java.lang.String'),"
				+ " ClassInfo('java.lang.String').url, ClassPath('no.Such')]", vars);
		Map<String, Object> all = new HashMap<String, Object>();
		all.put("a", 1);
		all.put("x", 2);
		all.put("z", null);
		assertEquals(all, r.get(0));
		assertEquals(3, r.get(1));
		assertEquals("{p=1}", r.get(2).toString());
		assertArrayEquals(new int[] { 1, 2 }, (int[]) r.get(3));
		assertTrue(r.get(4).toString().endsWith("java/lang/String.class"));
		assertEquals(r.get(4), r.get(5));
		assertEquals("Not Found", r.get(6));
	}
}
