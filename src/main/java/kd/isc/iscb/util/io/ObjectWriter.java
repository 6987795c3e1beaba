package kd.isc.iscb.util.io;

/**
 * Writes objects one at a time; commit keeps what was written, rollback drops it.
 */
public interface ObjectWriter<T> {

	void write(T obj);

	void commit();

	/**
	 * Returns whether the written objects were dropped.
	 */
	boolean rollback(Throwable cause);

	void close();
}
