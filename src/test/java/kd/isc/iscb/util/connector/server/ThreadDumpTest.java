/*
 * Checks that ThreadDump.dump lists only the threads a compiled script condition selects,
 * numbering each entry and starting it with the thread's name and state.
 */
package kd.isc.iscb.util.connector.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import kd.isc.iscb.util.script.Script;

public class ThreadDumpTest {

	@Test
	public void dumpKeepsTheThreadsTheScriptSelects() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Thread t = new Thread(() -> {
			try {
				done.await();
			} catch (InterruptedException e) {
				// ends the thread
			}
		}, "dump-me");
		t.start();
		// the dump must see the thread parked in await
		while (t.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		try {
			String dump = ThreadDump.dump(Script.compile("name == 'dump-me'", null));
			assertTrue(dump, dump.startsWith("1. dump-me\r\nstate = WAITING"));
			// There is no second numbered entry, so the filter matched this one thread alone.
			assertEquals(-1, dump.indexOf("2. "));
		} finally {
			// Releases the latch so the helper thread ends even when an assertion fails.
			done.countDown();
		}
	}
}
