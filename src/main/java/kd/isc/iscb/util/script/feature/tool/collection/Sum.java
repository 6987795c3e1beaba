package kd.isc.iscb.util.script.feature.tool.collection;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.feature.op.arith.Add;
import kd.isc.iscb.util.script.util.Numeric;

public class Sum extends Base {

	Sum() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "sum";
	}

	@Override
	public Object calc(ScriptContext ctx, Object[] args) {
		return calc(args);
	}

	/**
	 * Adds the values with the + operator after dropping nulls and widening the numbers to one
	 * type, so [1, 2L, null] gives 3L. Empty or all-null input returns null.
	 */
	public static Object calc(Object[] values) {
		values = Util.exludeNulls(values);
		if (values.length == 0)
			return null;
		Numeric.normalize(values);
		Object sum = values[0];
		for (int i = 1; i < values.length; i++) {
			sum = Add.INS.call(null, new Object[] { sum, values[i] });
		}
		return sum;
	}

}
