/*
 * Reads go straight to whichever map the volatile field holds at that moment. Writers take turns
 * on this object's lock: each copies every entry into a new HashMap, changes the copy and then
 * publishes it. A reader therefore sees the map either wholly before or wholly after a change, and
 * each change costs a full copy.
 */
package kd.isc.iscb.util.data;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A copy-on-write map for data read often and changed rarely: reads take no lock, and each change
 * copies the map and publishes the copy. Views are read-only snapshots.
 */
public class ReadLockFreeMap<K, V> extends AbstractMap<K, V> {
	/**
	 * Writers swap this field rather than changing the map in place; it is volatile so that
	 * readers see a newly published copy without locking.
	 */
	private volatile Map<K, V> map = new HashMap<K, V>();

	@Override
	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public Set<K> keySet() {
		return Collections.unmodifiableSet(map.keySet());
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.unmodifiableMap(map).entrySet();
	}

	@Override
	public synchronized V put(K key, V value) {
		Map<K, V> m = new HashMap<K, V>(map);
		V old = m.put(key, value);
		map = m;
		return old;
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> values) {
		Map<K, V> m = new HashMap<K, V>(map);
		m.putAll(values);
		map = m;
	}

	@Override
	public synchronized V remove(Object key) {
		Map<K, V> m = new HashMap<K, V>(map);
		V old = m.remove(key);
		map = m;
		return old;
	}

	public synchronized void removeAll(Collection<K> keys) {
		Map<K, V> m = new HashMap<K, V>(map);
		m.keySet().removeAll(keys);
		map = m;
	}

	@Override
	public synchronized void clear() {
		// No copy is needed here: the old map is simply dropped.
		map = new HashMap<K, V>();
	}
}
