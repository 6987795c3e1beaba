/*
 * Shared entry point for functions that reduce a set of values. call flattens the arguments into a
 * value array with getValues, may map each value through a trailing function argument in prepare,
 * then hands the array to the subclass's calc. Callers may pass the values as separate arguments
 * or as one collection, map or array, with or without that trailing function.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

abstract class Base implements NativeFunction {

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object[] values = getValues(args);
		prepare(ctx, args, values);
		return calc(ctx, values);
	}

	private void prepare(ScriptContext ctx, Object[] args, Object[] values) {
		int index = args.length - 1;// 缺省值获取函数的下标
		// Runs only when the last argument is a function; otherwise the values reach calc
		// unchanged.
		if (!(values.length > 0 && args[index] instanceof NativeFunction))
			return;
		NativeFunction fn = (NativeFunction) args[index];
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			// Values that are themselves functions are kept; every other value is replaced in
			// place by fn(value), e.g. a list of records with a field getter becomes the field
			// values.
			if (!(value instanceof NativeFunction))
				values[i] = fn.call(ctx, new Object[] { value });
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param args
	 *            第一个元素 Collection|Object[]，第二个元素 NativeFunction
	 * @return
	 */
	private Object[] getValues(Object[] args) {
		int len = args.length;
		if (len == 0)
			throw new IllegalArgumentException("No arguments!");
		// e.g. (1, 2, 3) is returned as the values themselves.
		if (len > 1 && !(args[len - 1] instanceof NativeFunction))
			return args;// 带多于1个的数字参数
		// e.g. (1, 2, 3, fn) yields a copy holding 1, 2, 3, so prepare never writes into args.
		if (len > 2 && args[len - 1] instanceof NativeFunction) {// 传了很多个数字和最后一个函数
			Object[] values = new Object[len - 1];
			System.arraycopy(args, 0, values, 0, len - 1);
			return values;
		}
		// Reached with a single argument or with (container, fn); the container's elements become
		// the values, and a lone non-container argument is rejected below.
		Object first = args[0];
		if (first == null)
			return new Object[0];
		if (first instanceof Collection)
			return ((Collection<?>) first).toArray();
		if (first instanceof Map)
			return ((Map<?, ?>) first).entrySet().toArray();
		if (first.getClass().isArray()) {
			Object[] values = new Object[Array.getLength(first)];
			// Array.get boxes the elements of a primitive array too.
			for (int i = 0; i < values.length; i++)
				values[i] = Array.get(first, i);
			return values;
		}
		throw new UnsupportedOperationException();
	}

	abstract Object calc(ScriptContext ctx, Object[] args);

}
