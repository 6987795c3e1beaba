/*
 * Implements "-=" through a Calc whose numeric overloads subtract and whose object overload
 * removes the right value from the left. Strings get a new value from Subtract. Collections and
 * maps are changed in place, and a repository's result replaces the left value.
 */
package kd.isc.iscb.util.script.feature.op.store;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Repository;
import kd.isc.iscb.util.script.feature.op.arith.Subtract;

public final class SubtractBy extends CalcAndStoreBase {

	public String name() {
		return "-=";
	}

	@Override
	protected Calc getCalculater() {
		return new Calc() {

			@Override
			protected Object calc(int a, int b) {
				return a - b;
			}

			@Override
			protected Object calc(long a, long b) {
				return a - b;
			}

			@Override
			protected Object calc(double a, double b) {
				return a - b;
			}

			@Override
			protected Object calc(BigDecimal a, BigDecimal b) {
				return a.subtract(b);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected Object calc(Object a, Object b, ScriptContext ctx) {
				// With a null left side, only a Number is accepted, and the result is
				// Subtract.negate(b); any other right value throws NullPointerException.
				if (a == null) {
					if (b instanceof Number) {
						return Subtract.negate(b);
					}
					throw new NullPointerException("a is null.");
				}
				if (a instanceof CharSequence) {
					a = Subtract.excludeSubString(a, b);
				} else if (a instanceof Collection<?>) {
					((Collection<Object>) a).remove(b);
				} else if (a instanceof Map<?, ?>) {
					((Map<Object, ?>) a).remove(b);
				} else if (a instanceof Repository<?>) {
					a = ((Repository<Object>) a).remove(b);
				} else {
					throw new UnsupportedOperationException(a.getClass().getName() + " -= " + b);
				}
				return a;
			}

		};
	}

}
