/*
 * Tests operators on numbers, text, sets, maps and lists, along with compound assignments and the
 * null and swap edge cases. It also covers comparisons and a regular-expression check that compile
 * can switch off. The two eval overloads run text on a fresh engine, either over the caller's map
 * so assigned variables can be read afterwards, or over an empty one.
 */
package kd.isc.iscb.util.script.feature.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class OperatorsTest {

	private static Object eval(String text, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(text, new LifeScriptContext<Object>(vars));
	}

	private static Object eval(String text) {
		return eval(text, new HashMap<String, Object>());
	}

	@Test
	public void arithmetic() {
		assertEquals(3L, eval("1 + 2L"));
		// Subtracting text removes every occurrence, so 'abcabc' - 'bc' leaves 'aa'.
		assertEquals("aa", eval("'abcabc' - 'bc'"));
		assertEquals(new HashSet<Object>(Arrays.asList(1, 2, 3, 4)), eval("Data.set(1, 2) + Data.set(3, 4)"));
		// Adding maps merges them, with the right side winning. Adding lists of equal length adds
		// item by item: [1 + 3, 2 + 4].
		assertEquals("{x=2, y=3}", eval("{x: 1} + {x: 2, y: 3}").toString());
		assertEquals(Arrays.asList(4, 6), eval("[1, 2] + [3, 4]"));
		// Trace: x goes 1, 2, 1, then y takes 1 before the last increment leaves x at 2.
		assertEquals(Arrays.asList(2, 1), eval("x = 1; x++; --x; y = x++; [x, y]"));
		// 1L << 40 stays long at 1099511627776, and -16 >> 2 keeps the sign.
		assertEquals(Arrays.asList(8, -4, 1099511627776L), eval("[1 << 3, -16 >> 2, 1L << 40]"));
	}

	@Test
	public void assignments() {
		Map<String, Object> vars = new HashMap<String, Object>();
		// ++= appends a list's items, --= removes the listed keys, and k -= 2 removes the value 2
		// from the list.
		eval("n = 1; n += 2; s = 'a'; s += 'b'; t = 'abc'; t -= 'b'; l = [1]; r = (l += 2); m = {a: 1}; m += {b: 2};"
				+ "k = [1, 2, 3]; j = (k -= 2); a = [1]; a ++= [2, 3]; z = {a: 1, b: 2}; z --= ['a']; p = q = 0; [u, v] = [1, 2]",
				vars);
		assertEquals(3, vars.get("n"));
		assertEquals("ab", vars.get("s").toString());
		assertEquals("ac", vars.get("t"));
		// a container is changed in place, keeps its variable and is the expression's value
		assertEquals(Arrays.asList(1, 2), vars.get("l"));
		assertEquals(Arrays.asList(1, 2), vars.get("r"));
		assertEquals("{a=1, b=2}", vars.get("m").toString());
		assertEquals(Arrays.asList(1, 3), vars.get("k"));
		assertEquals(Arrays.asList(1, 3), vars.get("j"));
		assertEquals(Arrays.asList(1, 2, 3), vars.get("a"));
		assertEquals("{b=2}", vars.get("z").toString());
		// Chained assignment sets p and q to 0, and [u, v] destructures the list.
		assertEquals(Arrays.asList(0, 0, 1, 2), Arrays.asList(vars.get("p"), vars.get("q"), vars.get("u"), vars.get("v")));
	}

	@Test
	public void calcAndStoreEdges() {
		Map<String, Object> vars = new HashMap<String, Object>();
		// removing a map key gives the map, which keeps its variable
		assertEquals("{}", eval("m = {a: 1}; m -= 'a'", vars).toString());
		assertEquals("{}", vars.get("m").toString());
		// An unset variable counts as zero for += and -=.
		assertEquals(Arrays.asList(5, -5), eval("x = null; x += 5; y = null; y -= 5; [x, y]"));
		// swap exchanges two variables' values, and y starts unset, so x becomes null.
		assertEquals(Arrays.asList(null, 1), eval("x = 1; swap(x, y); [x, y]"));
		// A literal cannot be assigned to or swapped, and the message names it.
		for (String refused : new String[] { "1 += 2", "x = 1; swap(x, 1)" }) {
			try {
				eval(refused);
				fail(refused);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("1"));
			}
		}
	}

	@Test
	public void comparisons() {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("List", List.class);
		// == ignores case and converts between text and numbers. === also requires the same type,
		// so 1 and 1L differ.
		assertEquals(Arrays.asList(true, true, false, true), eval("['ABC' == 'abc', 5 == '5', 1 === 1L, 1 === 1]"));
		// null sorts below 1.
		assertEquals(Arrays.asList(true, true, true, false), eval("[null < 1, 'a' < 'b', 2 >= 2, 3 > 4]"));
		assertEquals(Arrays.asList(true, true, true, true, true),
				eval("[[1, 2] contains 2, (1 .. 10) contains 5, 'hello' startsWith 'he', 'hello' endsWith 'lo', 'abc' matches 'a.*']"));
		// is List tests against the type bound to List in vars.
		assertEquals(Arrays.asList(true, true, true, false),
				eval("x = null; y = [1]; [x is null, y is not empty, y is List, x is not null]", vars));
		try {
			// ab?c is refused by the regular-expression check, with ? in the message.
			eval("'abc' matches 'ab?c'");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("?"));
		}
		// a switch condition runs in a context without a program
		assertEquals(Arrays.asList(1, 0), eval("w = Data.switch {a matches 'x.': 1, default: 0}; [w({a: 'xy'}), w({a: 'y'})]"));
		Map<String, Object> context = new HashMap<String, Object>();
		// #DISABLE_REG_EXPR_CHECK passed to compile turns that check off, and 'ac' then matches
		// ab?c as a regex.
		context.put("#DISABLE_REG_EXPR_CHECK", true);
		try {
			assertEquals(true, new LifeScriptEngine().compile("'ac' matches 'ab?c'", context)
					.eval(new LifeScriptContext<Object>(vars)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
