package kd.isc.iscb.util.connector.server;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

public class DefaultTaskExecutor implements TaskExecutor {

	private static final int MAX = 256;

	@Override
	public void execute(Runnable task) {
		if (pool.getPoolSize() >= MAX) {
			throw new IscBizException(ResManager.loadKDString("服务器忙！", "DefaultTaskExecutor_0", "isc-iscb-util"));
		}
		pool.execute(task);
	}

	/**
	 * Ten fixed threads and at most 266 queued tasks. Submissions beyond that are rejected by the
	 * executor itself.
	 */
	private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(266));
}
