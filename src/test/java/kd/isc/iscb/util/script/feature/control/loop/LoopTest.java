/*
 * Tests for loops over lists, ranges, maps and null, with destructuring aliases, bare conditions,
 * break, continue, return and on_changed.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class LoopTest {

	private static Object eval(String text) {
		return new LifeScriptEngine().eval(text, new LifeScriptContext<Object>(new HashMap<String, Object>()));
	}

	@Test
	public void forEach() {
		assertEquals(6, eval("s = 0; for (x : [1, 2, 3]) { s += x }; s"));
		// A range from 5 down to 3 counts downward.
		assertEquals(Arrays.asList(5, 4, 3), eval("r = []; for (i : 5 .. 3) r += i; r"));
		// Over a map, [k, v] takes each entry's key and value, while a single variable gets the
		// entry as a two-item list.
		assertEquals(Arrays.asList("a1", "b2"), eval("r = []; for ([k, v] : {a: 1, b: 2}) { r += k + v }; r"));
		assertEquals(Arrays.asList("a", 1), eval("for (e : {a: 1}) { f = e }; f"));
		// Looping over null runs no body and yields null.
		assertNull(eval("for (x : null) { 1 }"));
	}

	@Test
	public void visit() {
		assertEquals(Arrays.asList("1x", "2y"), eval("r = []; for ([a, b] : [[1, 2], ['x', 'y']]) { r += a + b }; r"));
		// the aliases get their former values back
		assertEquals(Arrays.asList(0, null), eval("a = 0; for ([a, b] : [[1], [2]]) { }; [a, b]"));
	}

	@Test
	public void breakContinueAndWhile() {
		// s = 1 + 2 + 3 = 6 before the break at 4.
		assertEquals(6, eval("s = 0; for (i : 1 .. 9) { if (i == 4) { break } s += i }; s"));
		// Trace: i runs 1 to 5 and 2 is skipped, so s = 1 + 3 + 4 + 5 = 13.
		assertEquals(13, eval("i = 0; s = 0; for (i < 5) { i++; if (i == 2) { continue } s += i }; s"));
		// a break inside try leaves the loop, and the finally still runs
		assertEquals(Arrays.asList(2, 2), eval("n = 0; f = 0; for (true) { try { n++; if (n == 2) break; } finally { f++ } }; [n, f]"));
		// With one alias, [a] takes the inner list's first item, 1.
		assertEquals(1, eval("r = 0; for ([a] : [[1, 2, 3]]) { r = a; break }; r"));
	}

	@Test
	public void returns() {
		assertEquals(Arrays.asList(5, -1),
				eval("function f(l) { for (x : l) { if (x > 1) { return x } } return -1 } [f([1, 5, 7]), f([0])]"));
		assertEquals(2, eval("function f() { for ([a] : [[1, 2, 3]]) { if (a == 2) { return a } } } f()"));
		// return with several values gives them as a list.
		assertEquals(Arrays.asList(1, 2), eval("function f() { return 1, 2 } f()"));
		// A top-level return ends the script, so 6 is never reached.
		assertEquals(5, eval("return 5; 6"));
	}

	@Test
	public void onChanged() {
		// The body runs when v differs from the previous pass: 1, 2 and 3 each start a run, so n
		// is 3.
		assertEquals(3, eval("n = 0; for (v : [1, 1, 2, 2, 3]) { on_changed (v) { n++ } }; n"));
	}
}
