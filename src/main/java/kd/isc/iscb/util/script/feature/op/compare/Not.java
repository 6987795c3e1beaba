/*
 * Rewrites "not" at parse time instead of negating a value. analyze takes the first operand, turns
 * the Null keyword into NotNull and any Empty instance into NotEmpty, and throws ScriptException
 * for every other operand.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.parser.Empty;
import kd.isc.iscb.util.script.parser.NotEmpty;
import kd.isc.iscb.util.script.parser.NotNull;
import kd.isc.iscb.util.script.parser.Null;

public class Not implements Operator, Constructor {

	@Override
	public String name() {
		return "not";
	}

	@Override
	public int type() {
		return 1;
	}

	@Override
	public int priority() {
		return 1;
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object op = pos.getOperand(statement, 0);
		// Null is matched by identity with its keyword instance, while Empty is matched by type.
		if (op == Null.KEYWORD) {
			return NotNull.VALUE;
		}
		if (op instanceof Empty) {
			return NotEmpty.VALUE;
		}
		throw new ScriptException("NOT " + op + " wasn't supported.");
	}

}
