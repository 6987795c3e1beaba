/*
 * Turns a swap statement into a SwapEvaluator during analysis. The statement must have length 3
 * and both operands must be Storers, or a ScriptException carrying the statement's text is thrown.
 * The evaluator receives both storers and the statement's line.
 */
package kd.isc.iscb.util.script.feature.op.store;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;

/**
 * swap(a, b): both operands must be assignable.
 */
public final class Swap implements Constructor {

	@Override
	public String name() {
		return "swap";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// Any other length leaves both operands null, so the check below rejects the statement
		// with the same message.
		Object a = statement.length() == 3 ? pos.getOperand(statement, 0) : null;
		Object b = statement.length() == 3 ? pos.getOperand(statement, 1) : null;
		if (!(a instanceof Storer) || !(b instanceof Storer)) {
			throw new ScriptException(String.format(
					ResManager.loadKDString("swap的两个参数都必须可以赋值：%s", "Swap_0", "isc-iscb-util"), statement));
		}
		return new SwapEvaluator((Storer) a, (Storer) b, statement.line());
	}
}
