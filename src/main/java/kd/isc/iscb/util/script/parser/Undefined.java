package kd.isc.iscb.util.script.parser;

/**
 * A value that is not there; it tests as false.
 */
public final class Undefined {

	public static final Undefined VALUE = new Undefined();

	private Undefined() {
	}

	@Override
	public String toString() {
		return "undefined";
	}
}
