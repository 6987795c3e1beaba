/*
 * Appends a source's contents to a target collection or map in place and returns that same target.
 * A null source leaves the target untouched, and a collection grows one element at a time with a
 * memory check after each add.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.misc.mem.MemoryUtil;
import kd.isc.iscb.util.misc.mem.RuntimeContext;
import kd.isc.iscb.util.script.core.NativeFunction;

public class AddAll implements NativeFunction {

	AddAll() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "addAll";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object target = args[0];
		Object source = args[1];
		// Returns before the target type is checked, so a null target comes back as null here.
		if (source == null)
			return target;
		if (target instanceof Collection) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Collection<Object> targetCollection = (Collection) target;
			// When the target is a Collection the source must be one too, otherwise the cast
			// fails.
			for (Object e : (Collection<?>) source) {
				targetCollection.add(e);
				// Checks after every add, so a large source can stop part way with the earlier
				// elements already added; ctx must be a RuntimeContext.
				MemoryUtil.checkCollectionMemorySize(targetCollection, (RuntimeContext) ctx);
			}
			return target;
		} else if (target instanceof Map) {
			((Map<Object, Object>) target).putAll((Map<?, ?>) source);
			return target;
		} else if (target == null)
			throw new UnsupportedOperationException(ResManager.loadKDString("不能将对象添加到NULL中。", "AddAll_0", "isc-iscb-util"));
		else
			throw new UnsupportedOperationException(
					String.format(ResManager.loadKDString("不能将对象添加到%s。", "AddAll_2", "isc-iscb-util"), target.getClass().getName()));
	}

}
