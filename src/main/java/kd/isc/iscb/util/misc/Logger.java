package kd.isc.iscb.util.misc;

/**
 * Where CommandDispatcher reports failures it cannot hand back to a caller.
 */
public interface Logger {

	void error(String message, Throwable cause);
}
