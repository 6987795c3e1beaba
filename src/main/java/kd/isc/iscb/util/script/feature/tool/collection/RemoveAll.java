/*
 * Removes the elements or keys named by the second argument from the first argument in place, and
 * returns the first argument. A collection loses matching elements. A map loses the keys listed in
 * a collection, an array or another map's key set.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class RemoveAll implements NativeFunction {

	RemoveAll() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "removeAll";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object a = args[0];
		Object b = args[1];
		// A null second argument returns the first argument unchanged, whatever its type.
		if (b == null)
			return a;
		if (a instanceof Collection) {
			if (b instanceof Collection) {
				((Collection<?>) a).removeAll((Collection<?>) b);
			} else if (b instanceof Object[]) {
				@SuppressWarnings("unchecked")
				Collection<Object> collection = (Collection<Object>) a;
				for (Object e : (Object[]) b) {
					// Collection.remove drops one matching occurrence per array element, whereas
					// removeAll above drops every occurrence.
					collection.remove(e);
				}
				return a;
			}
			// Any other second argument leaves the collection unchanged.
			return a;
		} else if (a instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) a;
			if (b instanceof Collection) {
				for (Object key : (Collection<?>) b) {
					map.remove(key);
				}
				return a;
			} else if (b instanceof Map) {
				for (Object key : ((Map<?, ?>) b).keySet()) {
					map.remove(key);
				}
				return a;
			} else if (b instanceof Object[]) {
				for (Object key : (Object[]) b) {
					map.remove(key);
				}
				return a;
			}

		}
		// Reached for a map with an unsupported second argument, or for a first argument that is
		// neither a collection nor a map.
		throw new UnsupportedOperationException();
	}

}
