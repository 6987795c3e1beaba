/*
 * Tests try, catch, finally and throw. It checks the caught value bound to the catch variable,
 * finally blocks after an uncaught error, the ordering rules for the clauses, and a timeout that
 * no catch can take. failure returns the message of the thrown error and fails the test when
 * nothing is thrown.
 */
package kd.isc.iscb.util.script.feature.control.err;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.except.UneatableException;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class TryCatchTest {

	private static Object eval(String text, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(text, new LifeScriptContext<Object>(vars));
	}

	private static String failure(String text) {
		try {
			eval(text, new HashMap<String, Object>());
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		throw new AssertionError(text);
	}

	@Test
	public void catchAndFinally() {
		Map<String, Object> vars = new HashMap<String, Object>();
		assertEquals("caught", eval("try { throw 'bad' } catch (e) { 'caught' } finally { f = 1 }", vars));
		// The catch variable stays in vars after the run and holds an exception whose message is
		// the thrown string.
		assertEquals("bad", ((Exception) vars.get("e")).getMessage());
		assertEquals(1, vars.get("f"));
		eval("try { throw {code: 1} } catch (e) { }", vars);
		// A thrown map becomes its JSON text as the message.
		assertEquals("{\"code\":1}", ((Exception) vars.get("e")).getMessage());
		eval("try { 1 << 'a' } catch (e) { }", vars);
		// The Java error from shifting by text is wrapped, with the ClassCastException as its
		// cause.
		assertTrue(((Exception) vars.get("e")).getCause() instanceof ClassCastException);
		// the finally runs when nothing is caught, and the error goes on
		try {
			eval("g = 0; try { try { throw 'in' } finally { g = 1 } } finally { g += 1 }", vars);
			fail();
		} catch (IscBizException e) {
			assertEquals("in", e.getMessage());
		}
		// Both finally blocks ran, taking g from 0 to 1 to 2.
		assertEquals(2, vars.get("g"));
		// Try statements can follow one another without separators. The value is the last try
		// body's 4, not a finally value.
		assertEquals(4, eval("try { 1 } catch (e) { 2 } finally { 3 } try { 4 } finally { 5 }", vars));
	}

	@Test
	public void throwing() {
		// Throwing null still fails, with the empty-message placeholder as its text.
		assertTrue(failure("throw null").contains("{Message is empty.}"));
		assertTrue(failure("try { 1 << 'a' } catch (e) { throw e }").contains("java.lang.Number"));
	}

	@Test
	public void order() {
		// A try with neither catch nor finally is rejected, and so is a catch separated from its
		// try by another statement.
		assertTrue(failure("try { 1 }").contains("try"));
		assertTrue(failure("try { 1 } x = 1; catch (e) { 2 }").contains("catch"));
	}

	@Test
	public void timeoutIsNotCaught() {
		LifeScriptContext<Object> ctx = new LifeScriptContext<Object>(new HashMap<String, Object>());
		ctx.setTimeout(50);
		try {
			// The catch does not take the timeout error, so the run ends with UneatableException
			// naming the limit.
			new LifeScriptEngine().eval("try { for (true) { } } catch (e) { 'caught' }", ctx);
			fail();
		} catch (UneatableException e) {
			assertTrue(e.getMessage().contains("50"));
		}
	}
}
