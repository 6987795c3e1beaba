/*
 * Checks that a lock taken on a key from LockFactory keeps another thread from taking the same key
 * but not a different one. After unLock and close, the key can be taken again.
 */
package kd.isc.iscb.util.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class LockFactoryTest {

	@Test
	public void keyIsHeldUntilUnlocked() throws Exception {
		LockFactory.Lock held = LockFactory.INSTANCE.get().getLock("k");
		assertTrue(held.tryLock(100));
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			// The tries run on another thread, so the held lock is tested across threads, not by
			// re-entry.
			assertFalse(other.submit(() -> tryOnce("k")).get());
			assertTrue(other.submit(() -> tryOnce("another")).get());
			held.unLock();
			held.close();
			assertTrue(other.submit(() -> tryOnce("k")).get());
		} finally {
			other.shutdown();
		}
	}

	/**
	 * Takes the key with a bound of 50, and releases it at once if it got it. close always runs in
	 * finally.
	 */
	private static boolean tryOnce(String key) {
		LockFactory.Lock lock = LockFactory.INSTANCE.get().getLock(key);
		try {
			if (lock.tryLock(50)) {
				lock.unLock();
				return true;
			}
			return false;
		} finally {
			lock.close();
		}
	}
}
