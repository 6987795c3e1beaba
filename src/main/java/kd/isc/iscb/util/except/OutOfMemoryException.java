package kd.isc.iscb.util.except;

/**
 * Thrown when a collection grows past the memory limit. Scripts cannot swallow it: a script catch
 * runs, but the exception is thrown on.
 */
public class OutOfMemoryException extends IscBizException {
	private static final long serialVersionUID = 1L;

	public OutOfMemoryException(String message) {
		super(message);
	}
}
