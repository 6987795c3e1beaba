package kd.isc.iscb.util.script.feature.tool.number;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class NumberToolKitTest {

	private static Object eval(String script) {
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(new HashMap<String, Object>()));
	}

	@Test
	public void numberFunctions() {
		List<?> r = (List<?>) eval("[Number.parseHex('ff'), Number.parseHex('abc'), Number.parseHex('10000000000000000'),"
				+ " Number.parseLong(' 12 '), Number.capital(1005), Number['%'](5, 10), Number.test('1,234.5'),"
				+ " Number.rnd(10), Number.split(10, 3), Number.split(1.00, 3),"
				+ " Number.split(1.00, 2), Number.split(1.0000000001, 2)]");
		// an odd count of digits reads as if led by a 0
		assertEquals(Arrays.asList(255L, 2748L, new BigInteger("10000000000000000", 16), 12L, "壹仟零伍元整", "-50.00", true),
				r.subList(0, 7));
		int rnd = (Integer) r.get(7);
		assertTrue(rnd >= 0 && rnd < 10);
		assertArrayEquals(new Object[] { 4L, 3L, 3L }, (Object[]) r.get(8));
		assertArrayEquals(new Object[] { new BigDecimal("0.34"), new BigDecimal("0.33"), new BigDecimal("0.33") },
				(Object[]) r.get(9));
		// each part keeps the value's scale, also past a scale of 10
		assertArrayEquals(new Object[] { new BigDecimal("0.50"), new BigDecimal("0.50") }, (Object[]) r.get(10));
		assertArrayEquals(new Object[] { new BigDecimal("0.5000000001"), new BigDecimal("0.5000000000") },
				(Object[]) r.get(11));
	}

	@Test
	public void notHex() {
		try {
			eval("Number.parseHex('fg')");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("g"));
		}
	}
}
