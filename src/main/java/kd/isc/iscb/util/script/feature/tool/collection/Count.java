/*
 * Counts in two ways. With exactly two arguments, where the second is not a function and the first
 * is a Collection or Object[], it counts elements equal to the second argument. Every other call
 * goes through Base, where calc counts values that are neither null nor FALSE.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.Collection;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.op.compare.Equals;

public class Count extends Base {

	Count() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "count";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		// Targets of other types fall through to Base, which then counts the two arguments
		// themselves as values.
		if (args.length == 2 && !(args[1] instanceof NativeFunction)) {
			Object target = args[0];
			if (target instanceof Collection)
				return count(((Collection<?>) target).toArray(), args[1]);
			else if (target instanceof Object[])
				return count((Object[]) target, args[1]);
		}
		return super.call(ctx, args);
	}

	private Object count(Object[] array, Object expected) {
		int total = 0;
		for (Object e : array) {
			if (Equals.equals(e, expected))
				total++;
		}
		return total;
	}

	@Override
	public Object calc(ScriptContext ctx, Object[] args) {
		int count = 0;
		for (int i = 0; i < args.length; i++) {
			Object item = args[i];
			// e.g. values 1, null, false, 0 give 2: zero still counts.
			if (Boolean.FALSE.equals(item))
				continue;
			if (item == null)
				continue;
			count++;
		}
		return count;
	}

	@Override
	public String toString() {
		return "Collection.count";
	}

}
