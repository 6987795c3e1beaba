/*
 * Exercises three collections: a capacity-bounded LocalCache, a ReadLockFreeMap whose key set can
 * be iterated while entries are removed, and a UniqueList that rejects duplicates and can be
 * frozen.
 */
package kd.isc.iscb.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CollectionsTest {

	@Test
	public void localCacheDropsOldestPastCapacity() {
		LocalCache<String, Integer> c = new LocalCache<String, Integer>(2);
		assertNull(c.first());
		c.put("a", 1);
		c.put("b", 2);
		// With capacity 2, the third put evicts the oldest entry a, which leaves b first.
		c.put("c", 3);
		assertNull(c.get("a"));
		assertEquals("b", c.first().getKey());
		c.remove("b");
		// Once b is removed, c is the only entry and so the first.
		assertEquals(Integer.valueOf(3), c.first().getValue());
	}

	@Test
	public void readLockFreeMapChangesDoNotDisturbReaders() {
		ReadLockFreeMap<String, Integer> m = new ReadLockFreeMap<String, Integer>();
		m.put("a", 1);
		m.put("b", 2);
		m.put("c", 3);
		// a key set taken before a change stays as it was
		for (String k : m.keySet()) {
			m.remove(k);
		}
		assertTrue(m.isEmpty());
		m.put("a", 1);
		m.put("b", 2);
		m.put("c", 3);
		// removeAll drops a and c, which leaves b alone.
		m.removeAll(Arrays.asList("a", "c"));
		assertEquals(1, m.size());
		assertEquals(Integer.valueOf(2), m.get("b"));
	}

	@Test
	public void uniqueListRefusesDuplicatesAndFreezes() {
		UniqueList<String> l = new UniqueList<String>(2);
		assertTrue(l.add("a"));
		assertFalse(l.add("a"));
		l.add("b");
		assertEquals(Arrays.asList("a", "b"), l);
		// After fix, add throws UnsupportedOperationException and the list keeps its two elements.
		l.fix();
		try {
			l.add("c");
			throw new AssertionError();
		} catch (UnsupportedOperationException e) {
			assertEquals(2, l.size());
		}
	}
}
