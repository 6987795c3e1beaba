package kd.isc.iscb.util.script.feature.tool.string;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.isc.iscb.util.dt.i.Hex;
import kd.isc.iscb.util.misc.Json2;

/**
 * The text of a value where a script joins it to a string.
 */
public final class ToString {

	private ToString() {
	}

	/**
	 * A java.sql.Date gives yyyy-MM-dd, a Time HH:mm:ss and any other date yyyy-MM-dd HH:mm:ss. A
	 * BigDecimal is written without exponent, byte[] as lower-case hex, and collections, maps and
	 * object arrays as JSON. Anything else gives its toString().
	 */
	public static String toString(Object v) {
		if (v instanceof java.sql.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
		} else if (v instanceof Time) {
			return new SimpleDateFormat("HH:mm:ss").format((Date) v);
		} else if (v instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
		} else if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		} else if (v instanceof byte[]) {
			return Hex.encode((byte[]) v);
		} else if (v instanceof Collection || v instanceof Map || v instanceof Object[]) {
			return Json2.toString(v);
		}
		return String.valueOf(v);
	}
}
