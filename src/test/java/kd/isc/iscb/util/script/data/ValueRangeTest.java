/*
 * Checks that 'a' .. 'm' builds a ValueRange of text printing as a .. m. contains holds for an
 * inner value and for a reversed range's endpoint.
 */
package kd.isc.iscb.util.script.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class ValueRangeTest {

	@Test
	public void textRange() {
		Object r = new LifeScriptEngine().eval("r = ('a' .. 'm'); [r, r contains 'c', r contains 'x', ('m' .. 'a') contains 'm']",
				new LifeScriptContext<Object>(new HashMap<String, Object>()));
		assertEquals("[a .. m, true, false, true]", r.toString());
		assertEquals(ValueRange.class, ((java.util.List<?>) r).get(0).getClass());
	}
}
