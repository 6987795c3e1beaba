package kd.bos.exception;

/**
 * Unchecked exception whose message is the message of its ErrorCode.
 */
public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KDException(ErrorCode errorCode) {
		super(errorCode.getMessage());
	}

	public KDException(Throwable cause, ErrorCode errorCode) {
		super(errorCode.getMessage(), cause);
	}
}
