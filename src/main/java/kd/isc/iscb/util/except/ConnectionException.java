package kd.isc.iscb.util.except;

/**
 * A transport failure: the data did not reach the other side and may be sent again.
 */
public class ConnectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
