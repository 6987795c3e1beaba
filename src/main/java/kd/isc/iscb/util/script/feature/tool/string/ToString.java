package kd.isc.iscb.util.script.feature.tool.string;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.isc.iscb.util.dt.D;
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
			return D.format((Date) v, "yyyy-MM-dd");
		} else if (v instanceof Time) {
			return D.format((Date) v, "HH:mm:ss");
		} else if (v instanceof Date) {
			return D.format((Date) v, "yyyy-MM-dd HH:mm:ss");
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
