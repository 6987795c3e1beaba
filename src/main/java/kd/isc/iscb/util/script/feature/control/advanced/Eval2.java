/*
 * Implements "eval2(x)", which mirrors eval. Operand 0 is evaluated first: an Evaluator is run in
 * place and null gives null. Any other value is compiled through Script.compileSimpleScript with a
 * copy of the analysis-time context. It is then run in a new LifeScriptContext from the caller's
 * scope-0 bindings.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.Script;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;

public class Eval2 implements Constructor {

	@Override
	public String name() {
		return "eval2";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// Only operand 0 is used; the engine is not captured here, unlike in eval.
		Object script = pos.getOperand(statement, 0);
		Map<String, Object> context = statement.getContext();
		return new Evaluator() {
			@Override
			public String toString() {
				return new StringBuilder("eval2(").append(script).append(")").toString();
			}

			@Override
			public Object eval(ScriptContext ctx) {
				Object o = Util.eval(ctx, script);
				if (o instanceof Evaluator) {
					return ((Evaluator) o).eval(ctx);
				} else if (o == null) {
					return null;
				} else {
					// A copy per call keeps the shared analysis context unchanged by the compiled
					// text.
					Map<String, Object> dupContext = new HashMap<>(context.size());
					dupContext.putAll(context);
					Script compiled = Script.compileSimpleScript(o.toString(), dupContext);
					LifeScriptContext newCtx = new LifeScriptContext(ctx.getBindings(0));
					// Any exception from compiling or running is not wrapped here, so it reaches
					// the caller as thrown.
					return compiled.eval(newCtx);
				}
			}
		};
	}

}
