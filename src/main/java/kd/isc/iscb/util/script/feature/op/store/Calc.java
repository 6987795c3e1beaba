/*
 * Dispatches a compound-assignment calculation on the left operand's runtime type. Numbers go to
 * the typed abstract overloads. Anything else goes to the object overload, which throws unless a
 * subclass overrides it.
 */
package kd.isc.iscb.util.script.feature.op.store;

import java.math.BigDecimal;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;

public abstract class Calc {

	public Object call(Object a, Object b, ScriptContext ctx) {

		if (a instanceof Number) {
			// For a numeric left side, a null right side counts as 0; for example, 5 += null gives
			// 5.
			if (b == null) {
				b = 0;
			}
			if (a instanceof BigDecimal) {
				return calc((BigDecimal) a, D.n(b));
			}
			// The left type sets the precision, so a Long left truncates a Double right; for
			// example, 3L with 2.7 works on 2.
			if (a instanceof Long) {
				return calc(((Long) a).longValue(), ((Number) b).longValue());
			}
			if (a instanceof Double) {
				return calc(((Double) a).doubleValue(), ((Number) b).doubleValue());
			}
			if (a instanceof Integer) {
				return calc(((Integer) a).intValue(), ((Number) b).intValue());
			}
			// Other Number types, such as Short or Float, are rejected.
			throw new UnsupportedOperationException(a.getClass().getName() + ":" + a);
		}

		return calc(a, b, ctx);
	}

	protected abstract Object calc(int a, int b);

	protected abstract Object calc(long a, long b);

	protected abstract Object calc(double a, double b);

	protected abstract Object calc(BigDecimal a, BigDecimal b);

	protected Object calc(Object a, Object b, ScriptContext ctx) {
		throw new UnsupportedOperationException("Object calc(Object a, Object b)");
	}
	
	

}
