/*
 * Tests functions, run timeouts, synchronized blocks, nested eval, require and the #debug
 * directives with breakpoints. Most tests run text through eval on a fresh engine with an empty
 * variable map. The debugging test instead installs a recording DebugCoordinator, compiles once,
 * attaches breakpoints and compares the events it recorded.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Assume;
import org.junit.Test;

import kd.isc.iscb.util.debugger.DebugCoordinator;
import kd.isc.iscb.util.debugger.DebuggableResource;
import kd.isc.iscb.util.debugger.DebuggableRuntime;
import kd.isc.iscb.util.except.UneatableException;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.parser.Program;

public class AdvancedTest {

	private static Object eval(String text) {
		return new LifeScriptEngine().eval(text, new LifeScriptContext<Object>(new HashMap<String, Object>()));
	}

	/**
	 * Passes only when text throws a RuntimeException whose message contains message.
	 */
	private static void fails(String text, String message) {
		try {
			eval(text);
			fail(text);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void functions() {
		assertEquals(3, eval("function f(a, b) { return a + b; } f(1, 2)"));
		// @ is the call's argument list, so args[1] is the second argument, 2.
		assertEquals(Arrays.asList(1, 2, 2), eval("function f(a, b) { args = @; [a, b, args[1]] } f(1, 2)"));
		assertEquals(15, eval("function sum(n) { if (n <= 1) { return 1 } return n + sum(n - 1) } sum(5)"));
		// a call does not see the caller's variables, and a missing argument is null
		assertEquals(Arrays.asList(null, null), eval("x = 9; function f(a) { [x, a] } f()"));
		// A literal in the parameter list is rejected with a message naming function.
		fails("function f(a, 1) { a }", "function");
	}

	@Test(timeout = 10000)
	public void timeoutHoldsInsideAFunction() {
		LifeScriptContext<Object> ctx = new LifeScriptContext<Object>(new HashMap<String, Object>());
		// The 50 ms deadline covers the whole run, including the loop inside f, and the error
		// message carries the limit.
		ctx.setTimeout(50);
		try {
			new LifeScriptEngine().eval("function f() { for (true) { 1 } }; f()", ctx);
			fail();
		} catch (UneatableException e) {
			assertTrue(e.getMessage().contains("50"));
		}
		// the run's deadline ends with it
		assertEquals(1, eval("function g() { 1 }; g()"));
	}

	@Test
	public void statements() {
		assertEquals(1, eval("synchronized ('k', 1000) { x = 1 }; x"));
		// Nesting a second lock fails, and the message names the outer key k.
		fails("synchronized ('k', 1000) { synchronized ('j', 1000) { 1 } }", "k");
		// Without a timeout argument the block fails with a message mentioning null.
		fails("synchronized ('k') { 1 }", "null");
		assertEquals(5, eval("a = 4; eval('a + 1')"));
		// b and c are both unset, and the message reports b, the first null argument.
		fails("a = 1; require(a, b, c)", "b is null");
	}

	/** The coordinator switches are on only while a test here runs. */
	private static boolean on;
	/**
	 * Events recorded by RECORDER, as "log" with position and value or "stop" with position;
	 * cleared before each debugging run.
	 */
	private static final List<String> events = new ArrayList<String>();

	/**
	 * Records log output and breakpoint stops instead of acting on them; both switches follow on.
	 */
	private static final DebugCoordinator RECORDER = new DebugCoordinator() {
		@Override
		public boolean isLoggerEnabled() {
			return on;
		}

		@Override
		public boolean isDebuggerEnabled() {
			return on;
		}

		@Override
		public void info(DebuggableResource resource, int line, Object value) {
			events.add("log " + line + " " + value);
		}

		@Override
		public void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints) {
			events.add("stop " + line);
		}
	};

	@Test
	public void debugging() throws Exception {
		// RECORDER is installed only if no coordinator is set yet, and Assume skips the test when
		// a different one is in place.
		if (!DebugCoordinator.REF.isInitiated()) {
			DebugCoordinator.REF.set(RECORDER);
		}
		Assume.assumeTrue(DebugCoordinator.REF.get() == RECORDER);
		// Trace with x = 1: the bare #debug stops, the one with x > 5 is skipped, and the one with
		// x < 5 stops. #debug x + 1 logs 2, and the breakpoints attached at y = 2 and at the
		// return inside f stop there.
		Program p = new LifeScriptEngine().compile(
				"x = 1;\n#debug;\n#debug #when x > 5;\n#debug #when x < 5;\n#debug x + 1;\ny = 2;\nfunction f(a) {\n  return a\n}\nf(3)");
		assertTrue(p.attachBreakpoint(6));
		assertTrue(p.attachBreakpoint(8));
		events.clear();
		// The switches are on only for this run and turned off in finally, so other tests see no
		// logging or stops.
		on = true;
		try {
			assertEquals(3, p.eval(new LifeScriptContext<Object>(new HashMap<String, Object>())));
		} finally {
			on = false;
		}
		assertEquals(Arrays.asList("stop 2", "stop 4", "log 5 2", "stop 6", "stop 8"), events);
	}
}
