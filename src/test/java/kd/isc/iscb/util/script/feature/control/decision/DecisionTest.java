/*
 * Tests if/else chains, the ?: operator and the switch2 and case2 statements, each through a fresh
 * engine and empty variable map.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class DecisionTest {

	private static Object eval(String text) {
		return new LifeScriptEngine().eval(text, new LifeScriptContext<Object>(new HashMap<String, Object>()));
	}

	@Test
	public void ifElse() {
		String chain = "r = []; for (x : [-1, 0, 1]) { if (x > 0) { r += 'a' } else if (x == 0) { r += 'b' } else { r += 'c' } }; r";
		// Trace: -1 takes the final else, 0 the else-if, and 1 the first branch, giving c, b, a.
		assertEquals(Arrays.asList("c", "b", "a"), eval(chain));
		// without a final else, the if after the bare else is analyzed too
		assertEquals(Arrays.asList("b", "a"),
				eval("r = []; for (x : [-1, 0, 1]) { if (x > 0) { r += 'a' } else if (x == 0) { r += 'b' } }; r"));
		// Branches may be single statements ended by semicolons instead of blocks.
		assertEquals(2, eval("x = 5; if (x > 9) y = 1; else y = 2; y"));
		try {
			// An else with no if before it is rejected with a message naming else.
			eval("else { 1 }");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("else"));
		}
	}

	@Test
	public void conditional() {
		assertEquals(2, eval("c = false; x = (c ? 1 : 2); x"));
		// Without parentheses around it, ?: fails with a message naming the operator.
		try {
			eval("c = false; x = c ? 1 : 2");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("?:"));
		}
	}

	@Test
	public void switches() {
		// switch2 takes its value with or without parentheses and picks the case equal to it, or
		// default. case2 tests each condition in turn.
		assertEquals("three", eval("switch2 3 { 1 : 'one'; 3 : 'three'; default : 'other'; }"));
		assertEquals("other", eval("switch2 (9) { 1 : 'one'; default : 'other'; }"));
		assertEquals(Arrays.asList("small", "mid", "big"),
				eval("r = []; for (x : [1, 5, 50]) { case2 { x < 3 : r += 'small'; x < 10 : r += 'mid'; default : r += 'big'; } }; r"));
	}
}
