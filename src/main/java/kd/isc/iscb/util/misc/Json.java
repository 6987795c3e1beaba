/*
 * Writes Java values as JSON text and parses JSON text back into maps, lists, strings, numbers,
 * booleans, dates and null. Writing is one recursive write that dispatches on the value's type and
 * passes an indent down to writeMap and writeList, which add one per nesting level, -1 meaning
 * compact throughout. Reading builds a Parser over a CharReader that takes back one character;
 * readValue picks the kind from the first non-space character, and the map, list and number
 * readers call back into it, while pos counts characters consumed for error messages.
 */
package kd.isc.iscb.util.misc;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.data.Null;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Standard JSON text. A Date is written as "\/Date(millis)\/" (still valid JSON) and read back as a
 * Date; whole numbers read back as Integer or Long, others as BigDecimal. A Throwable becomes
 * {"state":"error","errorCode":…,"errorMsg":…,"trace":…}. Values of other types are written as
 * their toString() text.
 */
public final class Json {

	private Json() {
	}

	public static String toString(Object value) {
		return toString(value, false);
	}

	/**
	 * @param pretty
	 *            true writes one member per line, indented
	 */
	public static String toString(Object value, boolean pretty) {
		StringBuilder sb = new StringBuilder();
		// Indent 0 starts pretty output at the outer level; -1 keeps every level compact because
		// inner levels stay -1.
		write(sb, value, pretty ? 0 : -1, false);
		return sb.toString();
	}

	/**
	 * indent < 0 writes compactly; readable writes dates as "yyyy-MM-dd HH:mm:ss" text (Json2).
	 */
	static void write(StringBuilder sb, Object v, int indent, boolean readable) {
		// A Null instance prints as JSON null just like Java null.
		if (v == null || v instanceof Null) {
			sb.append("null");
		} else if (v instanceof CharSequence || v instanceof Character) {
			quote(sb, v.toString());
		} else if (v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Number) {
			writeNumber(sb, (Number) v);
		} else if (v instanceof Date) {
			if (readable) {
				quote(sb, D.format((Date) v, "yyyy-MM-dd HH:mm:ss"));
			} else {
				sb.append("\"\\/Date(").append(((Date) v).getTime()).append(")\\/\"");
			}
		} else if (v instanceof Map) {
			writeMap(sb, (Map<?, ?>) v, indent, readable);
		} else if (v instanceof Throwable) {
			// before Iterable: SQLException is Iterable
			writeMap(sb, toMap((Throwable) v), indent, readable);
		} else if (v instanceof Iterable) {
			writeList(sb, ((Iterable<?>) v).iterator(), indent, readable);
		} else if (v.getClass().isArray()) {
			// Primitive and object arrays both go through java.lang.reflect.Array, boxing each
			// element into a list first.
			List<Object> list = new ArrayList<Object>();
			for (int i = 0, n = Array.getLength(v); i < n; i++) {
				list.add(Array.get(v, i));
			}
			writeList(sb, list.iterator(), indent, readable);
		} else {
			quote(sb, v.toString());
		}
	}

	private static Map<String, Object> toMap(Throwable e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", "error");
		// The business code wins when present; otherwise the class name, e.g. java.io.IOException.
		String code = e instanceof IscBizException ? ((IscBizException) e).getCode() : null;
		m.put("errorCode", code == null ? e.getClass().getName() : code);
		m.put("errorMsg", StringUtil.getCascadeMessage(e));
		m.put("trace", StringUtil.toString(e));
		return m;
	}

	private static void writeNumber(StringBuilder sb, Number n) {
		// Only floating types can hold NaN or Infinity; every other Number appends its own
		// toString.
		if (n instanceof Double || n instanceof Float) {
			double d = n.doubleValue();
			// JSON has no NaN or Infinity
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append("null");
				return;
			}
		}
		sb.append(n);
	}

	private static void writeMap(StringBuilder sb, Map<?, ?> m, int indent, boolean readable) {
		sb.append('{');
		int inner = indent < 0 ? -1 : indent + 1;
		boolean first = true;
		for (Map.Entry<?, ?> e : m.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			// Example: toString of a map {a=1} with pretty true gives {, newline, two spaces, "a":
			// 1, newline, } since the entry sits at inner 1 and the close at indent 0.
			newLine(sb, inner);
			quote(sb, String.valueOf(e.getKey()));
			sb.append(indent < 0 ? ":" : ": ");
			write(sb, e.getValue(), inner, readable);
		}
		// Only a non-empty map closes on its own line; an empty one stays {} even when pretty.
		if (!first) {
			newLine(sb, indent);
		}
		sb.append('}');
	}

	private static void writeList(StringBuilder sb, Iterator<?> it, int indent, boolean readable) {
		sb.append('[');
		// Same layout as writeMap: elements at one level deeper, and an empty list stays [].
		int inner = indent < 0 ? -1 : indent + 1;
		boolean first = true;
		while (it.hasNext()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			newLine(sb, inner);
			write(sb, it.next(), inner, readable);
		}
		if (!first) {
			newLine(sb, indent);
		}
		sb.append(']');
	}

	private static void newLine(StringBuilder sb, int indent) {
		if (indent >= 0) {
			sb.append('\n');
			for (int i = 0; i < indent; i++) {
				// Two spaces per nesting level.
				sb.append("  ");
			}
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	public static Object toObject(String json) {
		// A null string returns null without parsing.
		return json == null ? null : toObject(new StringReader(json));
	}

	/**
	 * Reads one JSON value; anything but whitespace after it is an error. The reader is not
	 * closed.
	 */
	public static Object toObject(Reader reader) {
		try {
			Parser p = new Parser(reader);
			Object value = p.readValue();
			int c = p.skipSpace();
			// A non-negative c is a real character after the value; a negative one is the end of
			// input.
			if (c >= 0) {
				throw p.error(c);
			}
			return value;
		} catch (IOException e) {
			throw D.e(e);
		}
	}

	private static final class Parser {
		private final CharReader in;
		/**
		 * Characters consumed, lowered again by back, so in error messages it is the 1-based
		 * position of the last character read.
		 */
		private int pos;

		Parser(Reader r) {
			in = new CharReader(r);
		}

		private int read() throws IOException {
			pos++;
			return in.read();
		}

		private void back(int c) {
			pos--;
			in.back(c);
		}

		int skipSpace() throws IOException {
			int c;
			do {
				c = read();
			} while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
			// The returned character is already consumed; callers push it back or match on it.
			return c;
		}

		IscBizException error(int c) {
			// A negative c is reported as EOF, any other as the character in quotes.
			String found = c < 0 ? "EOF" : "'" + (char) c + "'";
			return new IscBizException(String.format(ResManager.loadKDString("JSON格式错误：位置%1$s处不应出现%2$s。",
					"Json_1", "isc-iscb-util"), pos, found));
		}

		Object readValue() throws IOException {
			int c = skipSpace();
			switch (c) {
			case '{':
				return readMap();
			case '[':
				return readList();
			case '"':
				return readString();
			case 't':
				// The first letter is already consumed, so only the rest is matched; e.g. trux
				// fails at the x.
				expect("rue");
				return Boolean.TRUE;
			case 'f':
				expect("alse");
				return Boolean.FALSE;
			case 'n':
				expect("ull");
				return null;
			default:
				if (c == '-' || c >= '0' && c <= '9') {
					return readNumber(c);
				}
				throw error(c);
			}
		}

		private void expect(String rest) throws IOException {
			for (int i = 0; i < rest.length(); i++) {
				int c = read();
				if (c != rest.charAt(i)) {
					throw error(c);
				}
			}
		}

		private Map<String, Object> readMap() throws IOException {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			int c = skipSpace();
			// Otherwise c must be the opening quote of the first key, which readString expects
			// already consumed.
			if (c == '}') {
				return m;
			}
			while (true) {
				if (c != '"') {
					throw error(c);
				}
				String key = (String) readString();
				c = skipSpace();
				if (c != ':') {
					throw error(c);
				}
				// A duplicate key keeps its last value, since put overwrites, but its first
				// position in the LinkedHashMap.
				m.put(key, readValue());
				c = skipSpace();
				if (c == '}') {
					return m;
				}
				if (c != ',') {
					throw error(c);
				}
				// After a comma another key must follow, so a trailing comma as in {"a":1,} fails
				// on the }.
				c = skipSpace();
			}
		}

		private List<Object> readList() throws IOException {
			List<Object> list = new ArrayList<Object>();
			int c = skipSpace();
			if (c == ']') {
				return list;
			}
			// The character was not ], so it is pushed back for readValue, which reads its own
			// first character; [1,] still fails there on the ].
			back(c);
			while (true) {
				list.add(readValue());
				c = skipSpace();
				if (c == ']') {
					return list;
				}
				if (c != ',') {
					throw error(c);
				}
			}
		}

		/**
		 * The opening quote has been read. A string whose text starts with the escape "\/" and
		 * reads "/Date(millis)/" is a Date.
		 */
		private Object readString() throws IOException {
			StringBuilder sb = new StringBuilder();
			// Set only when the very first character came from the escape \/, so a plain
			// "/Date(5)/" stays a string.
			boolean slashFirst = false;
			while (true) {
				int c = read();
				if (c == '"') {
					break;
				}
				// Raw control characters must be escaped; this also stops at end of input, whose
				// negative value is below 0x20.
				if (c < 0x20) {
					throw error(c);
				}
				if (c == '\\') {
					c = read();
					if (c == '/' && sb.length() == 0) {
						slashFirst = true;
					}
					sb.append(unescape(c));
				} else {
					sb.append((char) c);
				}
			}
			String s = sb.toString();
			if (slashFirst && s.startsWith("/Date(") && s.endsWith(")/")) {
				try {
					// Example: the text \/Date(1500)\/ gives s = /Date(1500)/, and substring from
					// 6 to length minus 2 is 1500; a non-numeric body keeps s as text.
					return new Date(Long.parseLong(s.substring(6, s.length() - 2)));
				} catch (NumberFormatException e) {
					return s;
				}
			}
			return s;
		}

		private char unescape(int c) throws IOException {
			switch (c) {
			case '"':
			case '\\':
			case '/':
				return (char) c;
			case 'b':
				return '\b';
			case 'f':
				return '\f';
			case 'n':
				return '\n';
			case 'r':
				return '\r';
			case 't':
				return '\t';
			case 'u':
				int v = 0;
				for (int i = 0; i < 4; i++) {
					int h = read();
					int d = Character.digit(h, 16);
					if (h < 0 || d < 0) {
						throw error(h);
					}
					v = (v << 4) | d;
				}
				return (char) v;
			default:
				throw error(c);
			}
		}

		private Object readNumber(int c) throws IOException {
			StringBuilder sb = new StringBuilder();
			boolean decimal = false;
			// Gathers a loose run of number characters and leaves the syntax to Long.parseLong and
			// BigDecimal, so 1-2 is collected here and rejected below.
			while (c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E' || c >= '0' && c <= '9') {
				decimal |= c == '.' || c == 'e' || c == 'E';
				sb.append((char) c);
				c = read();
			}
			// The character that ended the number, e.g. the comma in 12, is pushed back for the
			// caller.
			back(c);
			String s = sb.toString();
			try {
				if (!decimal) {
					long l = Long.parseLong(s);
					// The value fits an int when the cast round-trips: 2147483647 gives Integer,
					// 2147483648 gives Long.
					if (l == (int) l) {
						return Integer.valueOf((int) l);
					}
					return Long.valueOf(l);
				}
			} catch (NumberFormatException e) {
				// beyond long: read as BigDecimal below
			}
			// Decimals and integers beyond long land here, e.g. 1.5 or 9223372036854775808 become
			// BigDecimal.
			try {
				return new BigDecimal(s);
			} catch (NumberFormatException e) {
				// After back, pos is the position of the number's last character.
				throw new IscBizException(String.format(ResManager.loadKDString("JSON格式错误：位置%1$s处的数字（%2$s）无效。",
						"Json_2", "isc-iscb-util"), pos, s));
			}
		}
	}
}
