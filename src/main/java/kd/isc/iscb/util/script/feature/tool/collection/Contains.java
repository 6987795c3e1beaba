/*
 * Answers whether any element of the first argument equals the second argument by the script
 * Equals operator, after the optional getter in the third argument maps it. It stops at the first
 * match, and a null container gives FALSE.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.Iterator;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.op.compare.Equals;

public class Contains implements NativeFunction {

	Contains() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "contains";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Iterator<?> it = Util.getIterator(args[0]);
		Object expected = args[1];
		NativeFunction getter = Util.getValueGetter(args, 2);
		// Both arrays are reused across iterations instead of being allocated per element.
		Object[] params = new Object[1];
		Object[] pair = new Object[2];
		while (it.hasNext()) {
			params[0] = it.next();
			pair[0] = getter.call(ctx, params);
			pair[1] = expected;
			if (Equals.INS.call(ctx, pair))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

}
