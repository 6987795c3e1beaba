package kd.isc.iscb.util.except;

/**
 * A serious error, such as a script timeout, that scripts cannot swallow: a script catch runs, but
 * the exception is thrown on.
 */
public class UneatableException extends IscBizException {
	private static final long serialVersionUID = 1L;

	public UneatableException(String message) {
		super(message);
	}
}
