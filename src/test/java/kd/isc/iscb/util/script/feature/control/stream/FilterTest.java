/*
 * Checks that an index holding a predicate filters a list of maps. Only {a: 5} has a field a
 * greater than the caller's n of 2.
 */
package kd.isc.iscb.util.script.feature.control.stream;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class FilterTest {

	@Test
	public void predicateIndex() {
		// the fields of each element are variables over the caller's
		Object r = new LifeScriptEngine().eval("n = 2; [{a: 1}, {a: 5}, {b: 9}][a > n]",
				new LifeScriptContext<Object>(new HashMap<String, Object>()));
		assertEquals("[{a=5}]", r.toString());
	}
}
