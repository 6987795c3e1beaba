package kd.bos.exception;

/**
 * An error code and the message that goes with it.
 */
public class ErrorCode {
	private String message;

	public ErrorCode(String code, String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
