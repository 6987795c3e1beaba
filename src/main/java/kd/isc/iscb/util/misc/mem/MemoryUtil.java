package kd.isc.iscb.util.misc.mem;

import java.util.Collection;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.OutOfMemoryException;

public class MemoryUtil {

	/**
	 * Throws OutOfMemoryException once the collection holds more elements than MemoryControl
	 * allows. Nothing is checked when ctx is null or its memory control is off.
	 */
	public static void checkCollectionMemorySize(Collection<?> c, RuntimeContext ctx) {
		if (ctx == null || !ctx.isMemoryControlEnabled()) {
			return;
		}
		int max = MemoryControl.REF.get().getMaxCollectionSize();
		if (c.size() > max) {
			throw new OutOfMemoryException(String.format(ResManager.loadKDString(
					"集合的元素个数超过了%s，为避免内存不足已停止执行。", "MemoryUtil_1", "isc-iscb-util"), max));
		}
	}
}
