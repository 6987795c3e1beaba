/*
 * Turns "=" into an evaluator node at parse time. analyze requires the left operand to be a
 * Storer. It returns a MultiAssign when the right operand is also a Storer, and a SimpleAssign
 * otherwise. Both nodes take the right side from their debuggable body, evaluate it, store it in
 * the left target and return what that set call returns.
 */
package kd.isc.iscb.util.script.feature.op.store;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Accessor;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.feature.control.advanced.DebuggableContainer;

public final class Assign implements Constructor, Operator {

	@Override
	public String toString() {
		return name();
	}

	public String name() {
		return "=";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object operand = pos.getOperand(statement, 0);
		// A target that cannot store a value, such as a literal, is rejected at parse time with a
		// localized message that names the operand.
		if (!(operand instanceof Storer)) {
			throw new ScriptException(
					String.format(ResManager.loadKDString("不可以给 '%s' 赋值，请改用其他变量名!", "Assign_2", "isc-iscb-util"),
							operand));
		}
		Storer ref = (Storer) operand;
		
		Object expr = pos.getOperand(statement, 1);
		// chained assignment such as a = b = value
		if (expr instanceof Storer) {
			return new MultiAssign((Storer) expr, ref, statement.line());
		}
		return new SimpleAssign(ref, expr, statement.line());
	}

	public int priority() {
		return 18;
	}

	@Override
	public int type() {
		return 4;
	}

	/**
	 * The body holds the inner Storer and ref holds the outer target, so a chain such as a = b = v
	 * keeps both targets.
	 */
	public static class MultiAssign extends DebuggableContainer implements Accessor {

		private final Storer ref;

		private MultiAssign(Storer expr, Storer ref, int line) {
			super(expr, line);
			this.ref = ref;
		}

		@Override
		public Object set(ScriptContext ctx, Object value) {
			Storer expr = (Storer) super.getBody(ctx);
			expr.set(ctx, value);
			return ref.set(ctx, value);
		}

		@Override
		public Object eval(ScriptContext ctx) {
			// At run time the body comes from getBody(ctx), while toString reads it through
			// directGetBody without a context.
			Storer expr = (Storer) super.getBody(ctx);
			Object value = Util.eval(ctx, expr);
			return ref.set(ctx, value);
		}

		@Override
		public String toString() {
			return ref + " = " + super.directGetBody();
		}

	}

	public static class SimpleAssign extends DebuggableContainer implements Evaluator {

		private Storer ref;

		public SimpleAssign(Storer ref, Object expr,int line) {
			super(expr, line);
			this.ref = ref;
		}

		@Override
		public Object eval(ScriptContext ctx) {
			Object expr = super.getBody(ctx);
			Object value = Util.eval(ctx, expr);
			return ref.set(ctx, value);
		}
		
		@Override
		public String toString() {
			return ref + " = " + super.directGetBody();
		}
	}

}
