package kd.isc.iscb.util.io;

/**
 * Reads objects one at a time.
 */
public interface ObjectReader<T> {

	/**
	 * The next object, or null at the end.
	 */
	T read();

	void close();
}
