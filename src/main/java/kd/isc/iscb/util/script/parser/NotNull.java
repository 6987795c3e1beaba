package kd.isc.iscb.util.script.parser;

/**
 * "not null", as the right side of "is".
 */
public final class NotNull {

	public static final NotNull VALUE = new NotNull();

	private NotNull() {
	}

	@Override
	public String toString() {
		return "not null";
	}
}
