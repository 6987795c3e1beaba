/*
 * Implements the "++" operator in prefix and postfix form through an Evaluator bound to the
 * operand during analysis. Each evaluation reads the operand, stores the value plus one back, and
 * returns the new value in the HEADER position or the old value otherwise. A null value becomes 1.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.util.Numeric;

public class Increment implements Constructor, Operator {

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "++";
	}

	@Override
	public int priority() {
		return 1;
	}

	@Override
	public int type() {
		return 3;
	}

	@Override
	public Object analyze(final Statement statement, final Constructor.Position pos) throws ScriptException {
		// Analysis throws ClassCastException when the operand is not a Storer.
		final Storer ref = (Storer) pos.getOperand(statement, 0);
		return new Evaluator() {
			@Override
			public Object eval(ScriptContext ctx) {
				Object v = kd.isc.iscb.util.script.Util.eval(ctx, ref);
				Object r = addOne(v);
				// With x = 5, x++ yields 5 and ++x yields 6; both leave x at 6.
				ref.set(ctx, r);
				return pos == Constructor.Position.HEADER ? r : v;
			}

			private Object addOne(Object v) {
				if (v == null) {
					return 1;
				}
				Object r;
				switch (Numeric.getType(v)) {
				// INT, SHORT and BYTE all produce an Integer. At Integer.MAX_VALUE the int addition
				// wraps to Integer.MIN_VALUE.
				case Numeric.INT:
				case Numeric.SHORT:
				case Numeric.BYTE:
					r = ((Number) v).intValue() + 1;
					break;
				case Numeric.DECIMAL:
					// BigDecimal keeps its scale, so 1.25 becomes 2.25.
					r = ((BigDecimal) v).add(BigDecimal.ONE);
					break;
				case Numeric.DOUBLE:
				// DOUBLE and FLOAT both produce a Double.
				case Numeric.FLOAT:
					r = ((Number) v).doubleValue() + 1;
					break;
				case Numeric.LONG:
					r = ((Number) v).longValue() + 1;
					break;
				case Numeric.BIGINT:
					r = ((BigInteger) v).add(BigInteger.ONE);
					break;
				default:
					// The localized message names both the value and the variable. Nothing is
					// stored, because the exception occurs before set.
					throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持++%1$s，变量是：%2$s", "Increment_2", "isc-iscb-util"), v, ref));
				}
				return r;
			}

			@Override
			public String toString() {
				// Renders as ++x in the prefix position and x++ otherwise.
				return pos == Constructor.Position.HEADER ? name() + ref : ref + name();
			}
		};
	}
}
