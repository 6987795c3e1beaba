/*
 * Implements the script "<=" comparison. call normalizes the numeric arguments, casts both to
 * Comparable and hands them to test. test places null below every value and compares strings with
 * the shared collator rather than with compareTo.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Feature;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.util.Numeric;

public class LessOrEquals implements NativeFunction, Operator, Predicate {

	@Override
	public String toString() {
		return name();
	}

	public String name() {
		return "<=";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		// The args array is normalized in place before the casts below, so the comparison sees the
		// normalized values.
		Numeric.normalize(args);
		Comparable<Object> a = (Comparable<Object>) args[0];
		Comparable<Object> b = (Comparable<Object>) args[1];
		return test(a, b);
	}

	
	
	public static boolean test(Object a, Object b){
		return test((Comparable<Object>)a, (Comparable<Object>)b);
	}
	
	private static boolean test(Comparable<Object> a, Comparable<Object> b) {
		// A null left side is less than or equal to anything, null included. A null right side
		// with a non-null left side gives false.
		if (a == null) {
			return true;
		}
		if (b == null) {
			return false;
		}
		// Only the left operand's type selects collator ordering; a non-string right side is
		// passed to the collator unchanged.
		if (String.class.isInstance(a)) {
			if (Feature.COLLATOR.get().compare(a, b) <= 0) {
				return true;
			}
			return false;
		}
		if (a.compareTo(b) <= 0) {
			return true;
		}
		return false;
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
