/*
 * Exercises the LifeScript engine end to end. It evaluates text against a map-backed context,
 * compiles once and runs with fresh bindings, and runs against a custom Context. It also parses
 * JSON, evaluates text inside a script, and resolves member and index access with a registered
 * native function. It checks the error codes thrown for grammar and runtime faults. Each test
 * builds its own engine or compiled script, so tests share nothing beyond the variable maps they
 * create.
 */
package kd.isc.iscb.util.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngineManager;
import javax.script.SimpleBindings;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.NativeFunction;

public class LifeScriptEngineTest {

	/**
	 * Runs text on a new engine whose context wraps vars directly, so assignments made by the
	 * script show up in the caller's map afterwards.
	 */
	private static Object eval(String text, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(text, new LifeScriptContext<Object>(vars));
	}

	@Test
	public void evalReadsAndWritesTheContext() throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("a", 2);
		// Statements are separated by semicolons, and the assignment inside the block lands in the
		// same variables. The map literal accepts both bare and quoted keys. Trace: b = 2 + 1 = 3.
		Object r = eval("b = a + 1; { c = [b, 'x']; }; m = {k: c, \"n\": -1.5}; m", vars);
		assertEquals("{k=[3, x], n=-1.5}", r.toString());
		assertEquals(3, vars.get("b"));
		// Literal suffixes choose the Java type: L gives long, N BigDecimal, V BigInteger, and e0,
		// F and D give double. A plain decimal is a BigDecimal, and a plain integer becomes long
		// or BigInteger by its size.
		assertEquals(Arrays.asList(1L, new BigDecimal("2"), 3.0, new BigInteger("4"), 5.0, 6.0, new BigDecimal("7.5"),
				1234567890123L, new BigInteger("123456789012345678901")),
				eval("[1L, 2N, 3e0, 4V, 5F, 6D, 7.5, 1234567890123, 123456789012345678901]", vars));
		// The engine is also found under the name LifeScript through the standard javax.script
		// lookup.
		Object viaManager = new ScriptEngineManager().getEngineByName("LifeScript").eval("x = 40; x + 2");
		assertEquals(42, viaManager);
	}

	@Test
	public void compileOnceEvalMany() throws Exception {
		// The compiled script holds no variables: each eval reads x and y from the bindings given
		// and writes s back into the same map.
		CompiledScript cs = new LifeScriptEngine().compile("s = x + y; s");
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("x", 1);
		vars.put("y", 2);
		assertEquals(3, cs.eval(new SimpleBindings(vars)));
		// With x a string, + concatenates, so 'a' + 2 gives "a2".
		vars.put("x", "a");
		assertEquals("a2", cs.eval(new SimpleBindings(vars)));
		assertEquals("a2", vars.get("s"));
	}

	@Test
	public void scriptAgainstContextAndJson() {
		final Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("n", 5);
		// a context that refuses new names: they are kept for the run only
		Context ctx = new Context() {
			public Object get(String p) {
				return vars.get(p);
			}

			// Map.put returns the old value, so set succeeds only for a name that already exists
			// with a non-null value.
			public boolean set(String p, Object v) {
				return vars.containsKey(p) && vars.put(p, v) != null;
			}

			public boolean contains(String p) {
				return vars.containsKey(p);
			}
		};
		// Trace: t = 5 + 1 = 6, n is written back as 6, and the result is t + 1 = 7. t never
		// reaches vars because set refused it.
		assertEquals(7, Script.compile("t = n + 1; n = t; t + 1", null).eval(ctx));
		assertEquals(6, vars.get("n"));
		assertEquals(null, vars.get("t"));
		Object json = Script.parseJson(new StringReader("{\"a\": [1, -2, {\"b\": null}], \"c\": \"x\\u0041\\/\", \"d\": true}"));
		assertEquals("{a=[1, -2, {b=null}], c=xA/, d=true}", json.toString());
		try {
			// An assignment is not JSON, so parsing fails with the grammar error code instead of
			// evaluating it.
			Script.parseJson("{\"a\": x = 1}");
			fail();
		} catch (IscBizException e) {
			assertEquals("CommonError.SCRIPT_GRAMMAR_ERROR", e.getCode());
		}
	}

	@Test
	public void evalInsideScript() {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("v", 10);
		// eval and eval2 run script text at run time against the same variables, so v is visible
		// inside them.
		assertEquals(11, eval("eval('v + 1')", vars));
		assertEquals(12, eval("s = 'v + 2'; eval2(s)", vars));
		try {
			// A grammar error inside the evaluated text surfaces with the same code as one in the
			// outer script.
			eval("eval('v +')", vars);
			fail();
		} catch (IscBizException e) {
			assertEquals("CommonError.SCRIPT_GRAMMAR_ERROR", e.getCode());
		}
	}

	@Test
	public void memberAccess() {
		LifeScriptEngine engine = new LifeScriptEngine();
		// A registered native function is called by its name(). call receives the raw argument
		// array, so join returns its arguments as a list.
		engine.register(new NativeFunction() {
			private static final long serialVersionUID = 1L;

			public String name() {
				return "join";
			}

			public Object call(ScriptContext ctx, Object[] args) {
				return Arrays.asList(args);
			}
		});
		Map<String, Object> vars = new HashMap<String, Object>();
		// Trace of the result: m.a.b[1] = 7 changes the nested list in place to [5, 7], and l[x >
		// 1] keeps the elements whose x exceeds 1. l.x collects x from every element, join{q: 2}
		// passes the map literal as a single argument, and [1, 2][0] indexes a literal.
		Object r = engine.eval("m = {a: {b: [5, 6]}, 'k': 1}; l = [{x: 1}, {x: 2}, {x: 3}];"
				+ "m.a.b[1] = 7; [m.a.b, m['k'], l[1].x, l[x > 1], l.x, join(1, 'a'), join{q: 2}, [1, 2][0]]",
				new LifeScriptContext<Object>(vars));
		assertEquals("[[5, 7], 1, 2, [{x=2}, {x=3}], [1, 2, 3], [1, a], [{q=2}], 1]", r.toString());
	}

	@Test
	public void errorsAreCoded() {
		try {
			// The parenthesis is left open on the second line, and the message names that line
			// with a Chinese label.
			eval("x = 1;\ny = (2 + ;", new HashMap<String, Object>());
			fail();
		} catch (IscBizException e) {
			assertEquals("CommonError.SCRIPT_GRAMMAR_ERROR", e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("行号：2"));
		}
		// a malformed keyword statement is a grammar error at its line too
		try {
			eval("x = 1;\ntry 1", new HashMap<String, Object>());
			fail();
		} catch (IscBizException e) {
			assertEquals("CommonError.SCRIPT_GRAMMAR_ERROR", e.getCode());
			// For this statement the message labels the line in English.
			assertTrue(e.getMessage(), e.getMessage().contains("line : 2"));
		}
		try {
			// Reading a member of a number is valid grammar but fails at run time.
			eval("x = 1;\ny = x.z;", new HashMap<String, Object>());
			fail();
		} catch (IscBizException e) {
			assertEquals("CommonError.SCRIPT_RUNTIME_ERROR", e.getCode());
		}
		try {
			// Calling a variable that holds a number is also a runtime error.
			eval("f = 1; f(2)", new HashMap<String, Object>());
			fail();
		} catch (IscBizException e) {
			assertEquals("CommonError.SCRIPT_RUNTIME_ERROR", e.getCode());
		}
	}
}
