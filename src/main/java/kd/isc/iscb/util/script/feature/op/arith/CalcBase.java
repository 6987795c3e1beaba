/*
 * Base class for binary arithmetic operators that can also be called as native functions. call
 * dispatches on argument count: none gives null, and one goes to calcSingleValue. Two or more
 * arguments are normalized by Numeric and then sent either to a typed overload through
 * calc(Object, Object, int) or, when not numeric, to calc(Object[]). Subclasses supply the five
 * typed overloads. They may override calcSingleValue and calc(Object[]), whose defaults throw.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.util.Numeric;

public abstract class CalcBase implements NativeFunction, Operator {
	@Override
	public final Object call(ScriptContext ctx, Object[] args) {
		if (args.length == 0)
			return null;
		if (args.length == 1)
			return calcSingleValue(args[0]);

		// VARIANT means the operands are not a numeric pair, so calc(Object[]) handles them.
		// Otherwise only args[0] and args[1] are used.
		int type = Numeric.normalize(args);
		if (type == Numeric.VARIANT)
			return calc(args);
		else
			return calc(args[0], args[1], type);
	}

	/**
	 * By default unary use is rejected. A null v throws NullPointerException from getClass()
	 * instead of this exception.
	 */
	protected Object calcSingleValue(Object v) {
		throw new UnsupportedOperationException("'" + name() + " " + v.getClass() + ":" + v + "' is not supported");
	}

	public final Object calc(Object a, Object b, int type) {
		// Each code requires both operands to already be of the matching class, or the cast fails.
		switch (type) {
		case Numeric.INT:
			return calc(((Integer) a).intValue(), ((Integer) b).intValue());
		case Numeric.LONG:
			return calc(((Long) a).longValue(), ((Long) b).longValue());
		case Numeric.DOUBLE:
			return calc(((Double) a).doubleValue(), ((Double) b).doubleValue());
		case Numeric.BIGINT:
			return calc((BigInteger) a, (BigInteger) b);
		case Numeric.DECIMAL:
			return calc((BigDecimal) a, (BigDecimal) b);
		default:
			throw new UnsupportedOperationException();
		}

	}

	@Override
	public final String toString() {
		return name();
	}

	protected abstract Object calc(int a, int b);

	protected abstract Object calc(long a, long b);

	protected abstract Object calc(BigInteger a, BigInteger b);

	protected abstract Object calc(BigDecimal a, BigDecimal b);

	protected abstract Object calc(double a, double b);

	/**
	 * Subclasses that accept non-numeric operands must override this method, since CalcBase.call
	 * routes every VARIANT pair here.
	 */
	protected Object calc(Object[] args) {
		throw new UnsupportedOperationException();
	}
}
