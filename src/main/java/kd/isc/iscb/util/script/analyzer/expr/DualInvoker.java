/*
 * Evaluates one binary operator applied to two analyzed operands. The operator is kept as the
 * debuggable body, so it carries a source line.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.feature.control.advanced.DebuggableContainer;
import kd.isc.iscb.util.script.statement.Invocation;

public class DualInvoker extends DebuggableContainer implements Evaluator {
	private Object prior;
	private Object next;

	public DualInvoker(Object op, Object prior, Object next, int line) {
		super(op, line);
		this.prior = prior;
		this.next = next;
	}

	public boolean isPredicate() {
		return super.directGetBody() instanceof Predicate;
	}

	/**
	 * The operator is resolved first. Only if it yields a NativeFunction are the left and then the
	 * right operand evaluated and passed as a two-element argument array; otherwise an invocation
	 * error for this line is thrown.
	 */
	public Object eval(ScriptContext ctx) {
		Object op = super.getBody(ctx);
		Object fn = kd.isc.iscb.util.script.Util.eval(ctx, op);
		if (fn instanceof NativeFunction) {
			Object prior = kd.isc.iscb.util.script.Util.eval(ctx, this.prior);
			Object next = kd.isc.iscb.util.script.Util.eval(ctx, this.next);
			return ((NativeFunction) fn).call(ctx, new Object[] { prior, next });
		}
		throw Invocation.createError(fn, op, super.line());
	}

	public String toString() {
		return new StringBuilder("(").append(prior).append(" ").append(super.directGetBody()).append(" ").append(next).append(")").toString();
	}
}
