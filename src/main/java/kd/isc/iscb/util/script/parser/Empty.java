package kd.isc.iscb.util.script.parser;

/**
 * The empty keyword, as in "x is empty".
 */
public final class Empty {

	public static final Empty KEYWORD = new Empty();

	private Empty() {
	}

	@Override
	public String toString() {
		return "empty";
	}
}
