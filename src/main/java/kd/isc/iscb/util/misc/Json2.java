package kd.isc.iscb.util.misc;

/**
 * JSON for people to read, as in error messages: like Json, but a Date is written as
 * "yyyy-MM-dd HH:mm:ss" text, which Json.toObject reads back as a string.
 */
public final class Json2 {

	private Json2() {
	}

	public static String toString(Object value) {
		StringBuilder sb = new StringBuilder();
		Json.write(sb, value, -1, true);
		return sb.toString();
	}
}
