/*
 * Implements "===" as plain equals, where null equals only null. Arguments are not normalized, so
 * Integer 1 and Long 1 are unequal under Integer.equals.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;

public class StrictEquals implements NativeFunction, Operator, Predicate {

	@Override
	public String toString() {
		return name();
	}

	public String name() {
		return "===";
	}

	@Override
	public Boolean call(ScriptContext ctx, Object[] args) {
		Object a = args[0];
		Object b = args[1];
		return equals(a, b);
	}

	public static Boolean equals(Object a, Object b) {
		if (a == null) {
			if (b == null) {
				return true;
			}
			return false;
		}
		return a.equals(b);
	}

	/**
	 * The constructor is private, so this shared instance is the only one.
	 */
	public static final StrictEquals INS = new StrictEquals();

	private StrictEquals() {
	}

	@Override
	public int priority() {
		return 7;
	}

	@Override
	public int type() {
		return 4;
	}

}
