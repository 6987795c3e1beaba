package kd.isc.iscb.util.script.core;

/**
 * A store read and written by key or filter: r[key], r{filter}, r += v, r -= v.
 */
public interface Repository<T> {

	boolean exists(Object value);

	Object get(Object key);

	boolean set(Object key, Object value);

	Object select(Object filter);

	Object modify(Object filter, Object value);

	Object append(T value);

	Object remove(Object value);
}
