/*
 * Returns the element count of a collection, map, object array or byte array.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class SizeOf implements NativeFunction {

	SizeOf() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "sizeOf";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object value = args[0];
		if (value instanceof Collection)
			return ((Collection<?>) value).size();
		if (value instanceof Map)
			return ((Map<?, ?>) value).size();
		if (value instanceof Object[])
			return ((Object[]) value).length;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		// Anything else is rejected, including null, strings and other primitive arrays.
		throw new UnsupportedOperationException();
	}

}
