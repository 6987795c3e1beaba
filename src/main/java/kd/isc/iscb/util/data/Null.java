package kd.isc.iscb.util.data;

/**
 * Stands for a null result, so that a result which is null can be told from one not yet set. Json
 * writes it as null.
 */
public final class Null {
	private static final Null VALUE = new Null();

	private Null() {
	}

	public static Object wrap(Object result) {
		return result == null ? VALUE : result;
	}

	@Override
	public String toString() {
		return "null";
	}
}
