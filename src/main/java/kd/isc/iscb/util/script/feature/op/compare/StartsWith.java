/*
 * Implements the "startsWith" predicate. The left operand is a CharSequence, and the right is
 * either one prefix or a collection of prefixes, of which any one may match. Nulls are settled
 * before the type dispatch. Other right-hand types throw UnsupportedOperationException.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import java.util.Collection;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;

public class StartsWith implements NativeFunction, Operator, Predicate {

	@Override
	public String toString() {
		return name();
	}

	public String name() {
		return "startsWith";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		CharSequence a = (CharSequence) args[0];
		Object b = args[1];
		// Two nulls count as a match; a null subject with a non-null prefix does not.
		if (a == null) {
			if (b == null) {
				return true;
			}
			return false;
		}
		if (b == null) {
			return Boolean.FALSE;
		}
		if (b instanceof CharSequence) {
			return test(a, (CharSequence) b);
		}
		if (b instanceof Collection<?>) {
			return test(a, (Collection<?>) b);
		}
		throw new UnsupportedOperationException(b.getClass().getName());
	}

	/**
	 * Returns TRUE at the first element that is a prefix of a, and an empty collection gives
	 * FALSE. Elements must be CharSequence or null, and null elements never match.
	 */
	private Object test(CharSequence a, Collection<?> c) {
		a = a.toString();
		for (Object v : c) {
			if (test(a, (CharSequence) v)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	private boolean test(CharSequence a, CharSequence b) {
		if (a == null || b == null) {
			return false;
		}
		return a.toString().startsWith(b.toString());
	}

	@Override
	public int priority() {
		return 6;
	}

	@Override
	public int type() {
		return 4;
	}

}
