/*
 * Evaluates the return value with Util.evalList on the wrapped body, and only then sets the
 * For.RETURN signal in the context, so the value is computed before the signal appears.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.feature.control.advanced.DebuggableContainer;

final class ReturnEvaluator extends DebuggableContainer implements Evaluator {

	ReturnEvaluator(Object result, int line) {
		super(result, line);
	}

	@Override
	public Object eval(ScriptContext ctx) {
		Object value = Util.evalList(ctx, super.getBody(ctx));
		Util.setSignal(ctx, For.RETURN);
		return value;
	}

	@Override
	public String toString() {
		return super.directGetBody() == null ? "return" : "return " + super.directGetBody();
	}

}
