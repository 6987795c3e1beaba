/*
 * Swaps the values of two storable targets. eval reads both values before writing either one, so
 * ref1 receives ref2's old value and ref2 receives ref1's. The node evaluates to null.
 */
package kd.isc.iscb.util.script.feature.op.store;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.feature.control.advanced.DebuggableContainer;

final class SwapEvaluator extends DebuggableContainer implements Evaluator {

	private final Storer ref1;
	private final Storer ref2;

	SwapEvaluator(Storer ref1, Storer ref2,int line) {
		// No body expression is given, and eval calls getBody(ctx) without using its result.
		super(null,line);
		this.ref1 = ref1;
		this.ref2 = ref2;
	}

	@Override
	public Object eval(ScriptContext ctx) {
		getBody(ctx);
		Object v1 = Util.eval(ctx, ref1);
		Object v2 = Util.eval(ctx, ref2);
		ref1.set(ctx, v2);
		ref2.set(ctx, v1);
		return null;
	}

	@Override
	public String toString() {
		return new StringBuilder("swap(").append(ref1).append(" ,").append(ref2).append(")").toString();
	}

}
