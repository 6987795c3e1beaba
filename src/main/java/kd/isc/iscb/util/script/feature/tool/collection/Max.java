/*
 * Returns the largest of a set of values after Base has gathered them. Nulls are dropped, the rest
 * go through Numeric.normalize, and a linear scan keeps the current best.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Feature;
import kd.isc.iscb.util.script.util.Numeric;

public class Max extends Base {

	Max() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "max";
	}

	@Override
	public Object calc(ScriptContext ctx, Object[] args) {
		return max(args);
	}

	/**
	 * 求一组数中的最大值。
	 * 
	 * @param args
	 * @return
	 */
	public static Object max(Object[] args) {
		args = Util.exludeNulls(args);
		Numeric.normalize(args);
		// No values, or only nulls, give null.
		if (args.length == 0)
			return null;
		Comparable best = (Comparable) args[0];
		for (int i = 1; i < args.length; i++) {
			Comparable candidate = (Comparable) args[i];
			// A candidate must be strictly greater, so among equal values the first is kept.
			if (isLess(best, candidate))
				best = candidate;
		}
		return best;
	}

	private static boolean isLess(Comparable left, Comparable right) {
		// Decided by the current best only: a String uses the collator from Feature.COLLATOR,
		// anything else compareTo, so mixed types can raise ClassCastException.
		if (left instanceof String) { // 使用比较器
			if (Feature.COLLATOR.get().compare(left, right) < 0)
				return true;
			else
				return false;
		} else { // 不需要使用比较器
			if (left.compareTo(right) < 0)
				return true;
			else
				return false;
		}
	}

}
