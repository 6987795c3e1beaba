package kd.isc.iscb.util.script.parser;

/**
 * "not empty", as the right side of "is".
 */
public final class NotEmpty {

	public static final NotEmpty VALUE = new NotEmpty();

	private NotEmpty() {
	}

	@Override
	public String toString() {
		return "not empty";
	}
}
