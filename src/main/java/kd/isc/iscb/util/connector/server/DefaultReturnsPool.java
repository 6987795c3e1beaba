/*
 * Keeps each created Returns in one static in-memory map keyed by its id. A later call can fetch
 * that Returns' result by id, and the entry stays until remove is called.
 */
package kd.isc.iscb.util.connector.server;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

@Deprecated
public class DefaultReturnsPool {
	private static final Map<String, Returns> pool = new HashMap<String, Returns>();

	public synchronized static Returns create() {
		Returns r = new DefaultReturns();
		pool.put(r.getId(), r);
		return r;
	}

	/**
	 * Only the map lookup holds the class lock. r.getResult() runs outside it, so a result that
	 * blocks does not stall create or remove.
	 */
	public static Object getResult(String id) {
		Returns r = getReturns(id);
		if (r != null) {
			return r.getResult();
		}
		throw new IscBizException(String.format(ResManager.loadKDString("任务（%s）不存在，服务器可能重启过，请重试任务。", "DefaultReturnsPool_2", "isc-iscb-util"), id));
	}

	private synchronized static Returns getReturns(String id) {
		return pool.get(id);
	}

	public synchronized static void remove(String id) {
		pool.remove(id);
	}
}
