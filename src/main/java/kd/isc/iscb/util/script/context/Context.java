package kd.isc.iscb.util.script.context;

/**
 * Named values a script reads and writes.
 */
public interface Context {

	Object get(String property);

	/**
	 * @return false when this context does not take the property
	 */
	boolean set(String property, Object value);

	boolean contains(String property);
}
