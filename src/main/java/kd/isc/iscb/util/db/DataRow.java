package kd.isc.iscb.util.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.isc.iscb.util.misc.StringUtil;

/**
 * One result row, keyed by column label in column order. Lookups ignore case, so "FID" finds the
 * column labelled "fid".
 */
public class DataRow extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 4620463187364210471L;

	// lower-cased label -> label as stored
	private final Map<String, String> names = new HashMap<String, String>();

	@Override
	public Object put(String key, Object value) {
		String old = names.put(StringUtil.toLowerCase(key), key);
		if (old != null && !old.equals(key)) {
			super.remove(old);
		}
		return super.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		for (Map.Entry<? extends String, ? extends Object> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public Object get(Object key) {
		return super.get(realKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(realKey(key));
	}

	@Override
	public Object remove(Object key) {
		Object k = realKey(key);
		if (k instanceof String) {
			names.remove(StringUtil.toLowerCase((String) k));
		}
		return super.remove(k);
	}

	@Override
	public void clear() {
		names.clear();
		super.clear();
	}

	public Object getValue(String name) {
		return get(name);
	}

	/**
	 * The value of the column at index, counted from 0 in column order.
	 */
	public Object getValue(int index) {
		Iterator<Object> it = values().iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}

	/**
	 * A plain copy whose lookups are case-sensitive again.
	 */
	public Map<String, Object> toMap() {
		return new LinkedHashMap<String, Object>(this);
	}

	private Object realKey(Object key) {
		if (key instanceof String) {
			String k = names.get(StringUtil.toLowerCase((String) key));
			if (k != null) {
				return k;
			}
		}
		return key;
	}
}
