/*
 * Implements the script function "eval(x)". When x is evaluated at run time, an Evaluator result
 * is run in the current context, null gives null, and anything else is taken as source text. That
 * text is compiled with the engine and context captured at analysis time, then run in a fresh
 * LifeScriptContext built from the caller's scope-0 bindings.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;

public class Eval implements Constructor {

	@Override
	public String name() {
		return "eval";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// Only operand 0 is kept; any further operands are not used.
		Object script = pos.getOperand(statement, 0);
		LifeScriptEngine engine = statement.getEngine();
		// This analysis-time map is captured by the anonymous Evaluator and copied on each
		// compile.
		Map<String, Object> context = statement.getContext();
		return new Evaluator() {
			@Override
			public String toString() {
				return new StringBuilder("eval(").append(script).append(")").toString();
			}

			@Override
			public Object eval(ScriptContext ctx) {
				Object o = Util.eval(ctx, script);
				if (o instanceof Evaluator) {
					return ((Evaluator) o).eval(ctx);
				} else if (o == null) {
					return null;
				} else {
					// The text is compiled again on every evaluation; nothing is cached.
					CompiledScript compiled = compile(engine, context, o.toString());
					// The new context shares only the bindings the caller holds for scope 0, not
					// its other state.
					LifeScriptContext newCtx = new LifeScriptContext(ctx.getBindings(0));
					return evalScript(compiled, newCtx);
				}
			}

			private Object evalScript(CompiledScript compiled, LifeScriptContext newCtx) {
				try {
					return compiled.eval(newCtx);
				} catch (ScriptException e) {
					throw CommonError.SCRIPT_RUNTIME_ERROR.wrap(e);
				}
			}

			private CompiledScript compile(LifeScriptEngine engine, Map<String, Object> context, String s) {
				try {
					// Compiling against a copy keeps names the script adds out of the shared
					// context map.
					Map<String, Object> dupContext = new HashMap<>(context.size());
					dupContext.putAll(context);
					StringReader script = new StringReader(s);
					return engine.compile(script, dupContext);
				} catch (ScriptException e) {
					// A syntax error is reported with both its message and the source text that
					// failed.
					throw CommonError.SCRIPT_GRAMMAR_ERROR.create(e, e.getMessage(), s);
				}
			}
		};
	}

}
