/*
 * Evaluates a "synchronized(key, timeout) body" block under a named lock from LockFactory. The
 * steps run in a fixed order: read the body, refuse nesting when Synchronized.held_lock already
 * holds a key, evaluate the key, and evaluate the timeout. It then takes the lock, records the key
 * while the body runs, and releases everything in finally blocks. A failed tryLock raises
 * LOCK_TIMEOUT.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.LockFactory;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;

final class SynchronizedEvaluator extends DebuggableContainer implements Evaluator {

	private final Object lock;
	private final Object timeout;

	SynchronizedEvaluator(Object lock, Object timeout, Object body, int line) {
		super(body, line);
		this.lock = lock;
		this.timeout = timeout;
	}

	@Override
	public Object eval(ScriptContext ctx) {
		// 获取任务体
		Object body = super.getBody(ctx);
		// Nesting is refused rather than allowed. A script that enters a second synchronized block
		// while inside one fails at once, even if the key is the same.
		checkThreadLock();
		String s = getLockString(lock, ctx);
		int t = getTimeout(timeout, ctx);
		return run(body, ctx, s, t);
	}

	private void checkThreadLock() {

		String key = Synchronized.held_lock.get();
		if (key != null) {
			throw new IscBizException(String.format(ResManager.loadKDString(
					"当前线程已持有锁（%s），不允许再次申请锁以防死锁！",
					"SynchronizedEvaluator_6", "isc-iscb-util"), key));
		}
	}

	private String getLockString(Object lock, ScriptContext ctx) {
		// The key is the converted string of the evaluated expression; a null result is an error.
		String s = D.s(Util.eval(ctx, lock));
		if (s == null)
			throw new IscBizException(String.format(ResManager.loadKDString("锁标识（%s）是空值！",
					"SynchronizedEvaluator_7", "isc-iscb-util"), lock));
		return s;
	}

	private int getTimeout(Object timeout, ScriptContext ctx) {
		int t = D.i(Util.eval(ctx, timeout));
		// Zero and negatives are rejected; a timeout expression giving 0 throws here before any
		// lock is requested.
		if (t <= 0)
			throw new IscBizException(String.format(ResManager.loadKDString("超时设置（%s）不大于0！",
					"SynchronizedEvaluator_8", "isc-iscb-util"), timeout));
		return t;
	}

	/**
	 * close runs even when tryLock fails or the body throws.
	 */
	private Object run(Object body, ScriptContext ctx, String key, int timeout) {
		// 获取锁
		LockFactory.Lock lock = LockFactory.INSTANCE.get().getLock(key);
		try {
			// 加锁后执行
			return tryRunWithLock(ctx, key, timeout, lock, body);
		} finally {
			lock.close();
		}
	}

	private Object tryRunWithLock(ScriptContext ctx, String key, int timeout, LockFactory.Lock lock, Object body) {
		// The int timeout goes straight to tryLock; its unit is whatever LockFactory.Lock uses.
		if (lock.tryLock(timeout)) {
			try {
				// unLock runs only after a successful tryLock, and before the close in run.
				return runWithLock(ctx, lock, key, body);
			} finally {
				lock.unLock();
			}
		} else {
			throw CommonError.LOCK_TIMEOUT.create(String.valueOf(timeout), key);
		}
	}

	private Object runWithLock(ScriptContext ctx, LockFactory.Lock lock, String key, Object body) {
		try {
			// The key is set only while the body runs, and is removed before unLock. A later block
			// may then lock again, including after an exception.
			Synchronized.held_lock.set(key);
			return Util.eval(ctx, body);
		} finally {
			Synchronized.held_lock.remove();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("synchronized(")
				.append(lock).append(")")
				.append(super.directGetBody())
				.toString();
	}
}
