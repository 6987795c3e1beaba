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
		// The pool never grows past ten threads, so it is the waiting tasks that tell it is busy.
		if (pool.getQueue().size() >= MAX) {
			throw new IscBizException(ResManager.loadKDString("服务器忙！", "DefaultTaskExecutor_0", "isc-iscb-util"));
		}
		pool.execute(task);
	}

	/**
	 * Ten fixed threads and at most 266 queued tasks; execute refuses a task once MAX of them
	 * wait.
	 */
	private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(266));
}
