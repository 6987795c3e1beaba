package kd.isc.iscb.util.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.isc.iscb.util.misc.Pair;

/**
 * A thread-safe cache of at most capacity entries, kept in the order they were first put. Past the
 * capacity the oldest entry is dropped.
 */
public class LocalCache<K, V> {
	private final int capacity;
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return size() > capacity;
		}
	};

	public LocalCache(int capacity) {
		this.capacity = capacity;
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized void remove(K key) {
		map.remove(key);
	}

	/**
	 * The oldest entry, or null when the cache is empty.
	 */
	public synchronized Pair<K, V> first() {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		if (!it.hasNext()) {
			return null;
		}
		Map.Entry<K, V> e = it.next();
		return new Pair<K, V>(e.getKey(), e.getValue());
	}
}
