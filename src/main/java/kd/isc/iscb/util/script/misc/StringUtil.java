/*
 * Null-tolerant string helpers: blank tests, joining, splitting, counting, query-string parsing
 * with UTF-8 URL decoding, and case changes under a fixed locale. parse builds on split and
 * decode, so its handling of empty parts follows theirs.
 */
package kd.isc.iscb.util.script.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.isc.iscb.util.dt.D;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		// Blank counts as empty, because trim drops characters up to U+0020, so "  " or "\t" is
		// empty.
		return s == null || s.trim().length() == 0;
	}

	public static String trim(String s, String d) {
		// Returns s itself, untrimmed, when it has any non-blank character: trim(" a ", "x") gives
		// " a ", and trim(" ", "x") gives "x".
		return isEmpty(s) ? d : s;
	}

	/**
	 * Drops every trailing terminator; a string not ending with it is returned unchanged.
	 */
	public static String rtrim(String s, char terminator) {
		if (s == null) {
			return null;
		}
		int end = s.length();
		// Walks back past each trailing terminator: rtrim("a//", '/') gives "a", and "///" gives
		// "".
		while (end > 0 && s.charAt(end - 1) == terminator) {
			end--;
		}
		return s.substring(0, end);
	}

	public static String join(Collection<?> col) {
		return join(col, ",");
	}

	public static String join(Collection<?> col, String split) {
		if (col == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : col) {
			if (!first) {
				sb.append(split);
			}
			first = false;
			// A null element is appended as the text null.
			sb.append(o);
		}
		return sb.toString();
	}

	public static String join(Object[] col) {
		return join(col, ",");
	}

	public static String join(Object[] col, String split) {
		return col == null ? null : join(Arrays.asList(col), split);
	}

	/**
	 * Null-safe: two nulls are equal, a null and a string are not.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean endsWith(CharSequence sb, char ch) {
		int n = sb.length();
		return n > 0 && sb.charAt(n - 1) == ch;
	}

	public static int count(String text, String str) {
		if (text == null || str == null || str.length() == 0) {
			return 0;
		}
		int count = 0;
		// Each search resumes after the last match, so matches never overlap: count("aaaa", "aa")
		// is 2.
		for (int i = text.indexOf(str); i >= 0; i = text.indexOf(str, i + str.length())) {
			count++;
		}
		return count;
	}

	/**
	 * Every part is kept, empty ones included, so "a,,b," gives 4 parts.
	 */
	public static String[] split(String s, char split) {
		if (s == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = s.indexOf(split); i >= 0; i = s.indexOf(split, start)) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		// The tail after the last separator is always added, so "a," gives "a" and "", and an
		// empty s gives one empty part.
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Reads "a=1&b=x%20y" into an ordered map of URL-decoded (UTF-8) values; a name without '='
	 * maps to "", and a repeated name keeps its last value.
	 */
	public static Map<String, Object> parse(String queryString) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (isEmpty(queryString)) {
			return map;
		}
		for (String part : split(queryString, '&')) {
			// Empty parts, from "&&" or a trailing '&', are skipped.
			if (part.length() == 0) {
				continue;
			}
			// Only the first '=' splits a part, so "a=b=c" maps a to "b=c".
			int i = part.indexOf('=');
			String name = i < 0 ? part : part.substring(0, i);
			String value = i < 0 ? "" : part.substring(i + 1);
			map.put(decode(name), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw D.e(e);
		}
	}

	public static String toLowerCase(String str) {
		// The fixed locale keeps case mapping the same under any default locale; under a Turkish
		// default, "I" would otherwise lower to a dotless i.
		return str == null ? null : str.toLowerCase(Locale.ENGLISH);
	}

	public static String toUpperCase(String str) {
		return str == null ? null : str.toUpperCase(Locale.ENGLISH);
	}
}
