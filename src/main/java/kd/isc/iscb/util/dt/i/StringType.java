/*
 * A bounded text type with a Unicode flag. narrow maps booleans to "Y"/"N", byte arrays to
 * Hex.encode output and maps of localized text to a single language, and trims everything else.
 * Blank text becomes null, apart from a lone space.
 */
package kd.isc.iscb.util.dt.i;

import java.util.Map;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;

/**
 * 字符串类型。
 *
 */
public final class StringType extends AbstractSimpleDataType {

	private int max_length;
	private boolean is_unicode;

	public StringType(int max_length, boolean is_unicode) {
		this.max_length = max_length;
		this.is_unicode = is_unicode;
	}

	public Object narrow(Object value) {
		if (value == null) {
			return null;
		}

		// A single space is returned unchanged, whereas other blank text trims to empty and
		// becomes null.
		if (" ".equals(value)) {
			return " ";
		}

		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "Y" : "N";
		}

		if (value instanceof byte[]) {
			return Hex.encode((byte[]) value);
		}

		// Tries zh_CN, then zh_TW, then en_US; if none gives a non-null result, the whole map is
		// written as JSON.
		if (value instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) value;
			String s = D.s(m.get("zh_CN"));
			if (s == null) {
				s = D.s(m.get("zh_TW"));
			}
			if (s == null) {
				s = D.s(m.get("en_US"));
			}
			return s == null ? Json.toString(m) : s;
		}

		String s = value.toString().trim();
		return s.length() == 0 ? null : s;

	}

	public boolean isUnicode() {
		return is_unicode;
	}

	public int getMaxLength() {
		return max_length;
	}

	@Override
	public String toString() {
		// The Unicode flag selects nvarchar or nclob; a length of zero or less selects the clob
		// form, so length 50 without Unicode gives "varchar(50)".
		if (is_unicode) {
			return max_length <= 0 ? "nclob" : new StringBuilder("nvarchar(").append(max_length).append(")").toString();
		}
		return max_length <= 0 ? "clob" : new StringBuilder("varchar(").append(max_length).append(")").toString();
	}
}
