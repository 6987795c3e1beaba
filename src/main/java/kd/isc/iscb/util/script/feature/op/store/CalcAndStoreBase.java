package kd.isc.iscb.util.script.feature.op.store;

import java.util.Date;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.feature.control.advanced.DebuggableContainer;

/**
 * Base of "a op= b": the left side must be a Storer. The result is stored back only when the left
 * value is not changed in place (null, a number, text or a date); a list or map is changed in place
 * and is the result.
 */
public abstract class CalcAndStoreBase implements Constructor, Operator {

	protected abstract Calc getCalculater();

	@Override
	public int priority() {
		return 18;
	}

	@Override
	public int type() {
		return 4;
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object operand = pos.getOperand(statement, 0);
		if (!(operand instanceof Storer)) {
			throw new ScriptException(
					String.format(ResManager.loadKDString("不可以给 '%s' 赋值，请改用其他变量名!", "Assign_2", "isc-iscb-util"),
							operand));
		}
		return new CalcAndStore((Storer) operand, pos.getOperand(statement, 1), getCalculater(), name(),
				statement.line());
	}

	private static final class CalcAndStore extends DebuggableContainer implements Evaluator {
		private final Storer ref;
		private final Calc calc;
		private final String name;

		CalcAndStore(Storer ref, Object expr, Calc calc, String name, int line) {
			super(expr, line);
			this.ref = ref;
			this.calc = calc;
			this.name = name;
		}

		@Override
		public Object eval(ScriptContext ctx) {
			Object expr = super.getBody(ctx);
			Object a = Util.eval(ctx, ref);
			Object b = Util.eval(ctx, expr);
			Object r = calc.call(a, b, ctx);
			if (a == null || a instanceof Number || a instanceof CharSequence || a instanceof Date) {
				ref.set(ctx, r);
			}
			return r;
		}

		@Override
		public String toString() {
			return ref + " " + name + " " + super.directGetBody();
		}
	}
}
