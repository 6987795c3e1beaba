package kd.isc.iscb.util.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kd.isc.iscb.util.script.misc.Const;

/**
 * Named locks. The default works within this JVM; a host whose servers share work may set INSTANCE
 * once to a cluster-wide factory.
 */
public abstract class LockFactory {

	public static final Const<LockFactory> INSTANCE = new Const<LockFactory>(new LocalLockFactory());

	/**
	 * The caller must close the lock it gets, whether or not it acquired it.
	 */
	public abstract Lock getLock(String key);

	public interface Lock {
		/**
		 * @param timeout
		 *            milliseconds to wait
		 * @return false when the time ran out or the thread was interrupted
		 */
		boolean tryLock(int timeout);

		void unLock();

		void close();
	}

	private static final class LocalLockFactory extends LockFactory {
		// a key's entry lives while some Lock of that key is still open
		private final Map<String, Entry> locks = new HashMap<String, Entry>();

		@Override
		public Lock getLock(final String key) {
			final Entry entry;
			synchronized (locks) {
				Entry e = locks.get(key);
				if (e == null) {
					e = new Entry();
					locks.put(key, e);
				}
				e.users++;
				entry = e;
			}
			return new Lock() {
				private boolean closed;

				@Override
				public boolean tryLock(int timeout) {
					try {
						return entry.tryLock(timeout, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return false;
					}
				}

				@Override
				public void unLock() {
					entry.unlock();
				}

				@Override
				public void close() {
					synchronized (locks) {
						if (!closed) {
							closed = true;
							if (--entry.users == 0) {
								locks.remove(key);
							}
						}
					}
				}
			};
		}
	}

	private static final class Entry extends ReentrantLock {
		private static final long serialVersionUID = 1L;
		private int users;
	}
}
