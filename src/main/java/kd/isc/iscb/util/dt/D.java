/*
 * Static conversion helpers that coerce loosely typed values into long, int, String, boolean,
 * Timestamp and BigDecimal, mostly turning null and blank input into zero or null. Timestamp
 * parsing picks a SimpleDateFormat pattern from the string's separators via getDateFormat. The
 * remaining helpers turn throwables into unchecked exceptions, classify severe errors, sleep,
 * format dates and build small lists.
 */
package kd.isc.iscb.util.dt;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.i.Hex;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.StringUtil;

public class D {
	public static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Null gives 0, a Number is truncated by longValue (2.9 gives 2), a Boolean gives 1 or 0 and a
	 * Date its epoch milliseconds; anything else is parsed from its trimmed text.
	 */
	public static long l(Object value) {
		if (value == null)
			return 0L;
		if (value instanceof Long)
			return ((Long) value).longValue();
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		if (value instanceof Date)
			return ((Date) value).getTime();
		return l(value.toString().trim());
	}

	/**
	 * Blank text gives 0; unlike i(String), "true" or "1.5" is not accepted, and Long.parseLong
	 * throws NumberFormatException.
	 */
	private static long l(String s) {
		if (s.length() == 0)
			return 0;
		return Long.parseLong(s);
	}

	/**
	 * A Number goes through intValue, so a Long beyond the int range wraps instead of failing.
	 */
	public static int i(Object value) {
		if (value == null)
			return 0;
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		return i(value.toString().trim());
	}

	/**
	 * Accepts "true" and "false" in any case as 1 and 0 before falling back to Integer.parseInt.
	 */
	private static int i(String s) {
		if (s.length() == 0)
			return 0;
		if ("true".equalsIgnoreCase(s)) {
			return 1;
		}
		if ("false".equalsIgnoreCase(s)) {
			return 0;
		}
		return Integer.parseInt(s);
	}

	/**
	 * BigDecimal uses toPlainString, so 1E+3 gives "1000"; any other value is trimmed, and blank
	 * text becomes null.
	 */
	public static String s(Object o) {
		if (o == null)
			return null;
		if (o instanceof BigDecimal)
			return ((BigDecimal) o).toPlainString();
		String s = o.toString();
		if (s == null)
			return null;
		s = s.trim();
		return s.length() == 0 ? null : s;
	}

	public static String s(Object o, String defaultString) {
		String t = s(o);
		if (t != null)
			return t;
		return defaultString;
	}

	/**
	 * False spellings are tested before true ones, and a string matching neither list throws
	 * IscBizException. A Number is judged by intValue, so 0.5 is false. "undefined", "disable",
	 * "enable" and the Chinese words match case-sensitively, so "Disable" throws.
	 */
	public static boolean x(Object o) {
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		if (o instanceof byte[])
			return bytesToBoolean((byte[]) o);
		if (o instanceof Number) {
			return ((Number) o).intValue() != 0;
		}
		String s = o.toString().trim();
		if (s.length() == 0)
			return false;
		if ("false".equalsIgnoreCase(s)) {
			return false;
		}
		if ("0".equalsIgnoreCase(s)) {
			return false;
		}
		if ("no".equalsIgnoreCase(s)) {
			return false;
		}
		if ("off".equalsIgnoreCase(s)) {
			return false;
		}
		if ("n".equalsIgnoreCase(s)) {
			return false;
		}
		if ("f".equalsIgnoreCase(s)) {
			return false;
		}
		if ("failed".equalsIgnoreCase(s)) {
			return false;
		}
		if ("不同意".equals(s)) {
			return false;
		}
		if ("拒绝".equals(s)) {
			return false;
		}
		if ("驳回".equals(s)) {
			return false;
		}
		if ("否".equals(s)) {
			return false;
		}
		if ("undefined".equals(s)) {
			return false;
		}
		if ("disable".equals(s)) {
			return false;
		}
		if ("true".equalsIgnoreCase(s)) {
			return true;
		}
		if ("1".equalsIgnoreCase(s)) {
			return true;
		}
		if ("yes".equalsIgnoreCase(s)) {
			return true;
		}
		if ("on".equalsIgnoreCase(s)) {
			return true;
		}
		if ("y".equalsIgnoreCase(s)) {
			return true;
		}
		if ("t".equalsIgnoreCase(s)) {
			return true;
		}
		if ("ok".equalsIgnoreCase(s)) {
			return true;
		}
		if ("success".equalsIgnoreCase(s)) {
			return true;
		}
		if ("同意".equals(s)) {
			return true;
		}
		if ("通过".equals(s)) {
			return true;
		}
		if ("是".equals(s)) {
			return true;
		}
		if ("enable".equals(s)) {
			return true;
		}
		throw new IscBizException("invalid boolean string '" + s + "'.");
	}

	/**
	 * Only a single-byte array converts, with nonzero meaning true; any other length throws with
	 * the bytes in hex.
	 */
	private static boolean bytesToBoolean(byte[] bytes) {
		if (bytes.length == 1) {
			return bytes[0] != 0;
		}
		throw new IllegalArgumentException(String.format(ResManager
				.loadKDString("byte数组（%s）的长度不是1，不能转换为boolean值。", "D_12", "isc-iscb-util"), Hex.encode(bytes)));
	}

	/**
	 * Origin for Double day counts in t, parsed by t itself as yyyy-MM-dd in the default time
	 * zone.
	 */
	private final static Date ZERO = t("1899-12-30");

	/**
	 * Timestamp and Date keep their instant and a Long is epoch milliseconds. A Double counts
	 * days, with fractions, from ZERO: 1.5 gives 1.5*86400000 = 129600000 ms after ZERO, which is
	 * noon the next day.
	 */
	public static Timestamp t(Object value) {
		if (value == null)
			return null;
		if (value instanceof Timestamp)
			return (Timestamp) value;
		if (value instanceof Date) {
			return new Timestamp(((Date) value).getTime());
		}
		if (value instanceof Long) {
			return new Timestamp(((Long) value).longValue());
		}
		if (value instanceof Double) {
			double t = ((Double) value).doubleValue() * 24 * 60 * 60 * 1000;
			return new Timestamp((long) t + ZERO.getTime());
		}
		String s0 = value.toString();
		if (s0 == null)
			return null;
		String s = s0.trim();
		if (s.length() == 0)
			return null;
		// All-digit text is epoch milliseconds, so "20200101" means 20,200,101 ms rather than a
		// date; text too long for a long makes parseLong throw.
		if (isLong(s)) {
			return new Timestamp(Long.parseLong(s));
		}
		// The last '.' splits off a fraction of a second; without one, the whole string is parsed
		// with the pattern getDateFormat picks.
		int i = s.lastIndexOf('.');
		if (i < 0) {
			String format = getDateFormat(s);
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			try {
				return new Timestamp(sdf.parse(s).getTime());
			} catch (ParseException e) {
				throw e(e);
			}
		}
		String datePart = s.substring(0, i);
		String fraction = s.substring(i + 1);
		int len = fraction.length();
		if (len > 9)
			throw new IscBizException(String.format(ResManager.loadKDString("日期/时间小数位数超过9位，不支持输入的参数值：%s", "D_13", "isc-iscb-util"),
					s));
		// Right-pads the fraction to nine digits: "10:20:30.5" gives fraction "500000000", i.e. 0.5 s.
		fraction += "000000000".substring(0, 9 - len);
		String format = getDateFormat(datePart);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// The whole string is parsed with datePart's pattern, and SimpleDateFormat.parse stops
			// once that pattern is filled, leaving the fraction unread; the fraction then sets the
			// nanoseconds.
			Timestamp t = new Timestamp(sdf.parse(s).getTime());
			t.setNanos(Integer.parseInt(fraction));
			return t;
		} catch (ParseException e) {
			throw e(e);
		}
	}

	private static int colonCount(String s) {
		int i = s.indexOf(':');
		int count = 0;
		while (i >= 0) {
			count++;
			i = s.indexOf(':', i + 1);
		}
		return count;
	}

	/**
	 * Tests 'T' first, then a space with '-' or '/', then a date alone, then a time alone, and
	 * counts colons to decide whether seconds are present. Separators count only past index 0:
	 * "2020-01-01T10:20" gives yyyy-MM-dd'T'HH:mm, and a space with neither '-' nor '/' leaves no
	 * pattern, so the method throws.
	 */
	public static String getDateFormat(String s) {
		String format = null;
		if (s.indexOf('T') > 0) {
			if (s.indexOf('.') > 0) {
				format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
			} else if (colonCount(s) == 2) {
				format = "yyyy-MM-dd'T'HH:mm:ss";
			} else {
				format = "yyyy-MM-dd'T'HH:mm";
			}
		} else if (s.indexOf(' ') > 0) {
			if (s.indexOf('-') > 0) {
				if (s.indexOf('.') > 0) {
					format = "yyyy-MM-dd HH:mm:ss.SSS";
				} else if (colonCount(s) == 2) {
					format = "yyyy-MM-dd HH:mm:ss";
				} else {
					format = "yyyy-MM-dd HH:mm";
				}
			} else if (s.indexOf('/') > 0) {
				if (s.indexOf('.') > 0) {
					format = "yyyy/MM/dd HH:mm:ss.SSS";
				} else if (colonCount(s) == 2) {
					format = "yyyy/MM/dd HH:mm:ss";
				} else {
					format = "yyyy/MM/dd HH:mm";
				}
			}
		} else if (s.indexOf('/') > 0) {
			format = "yyyy/MM/dd";
		} else if (s.indexOf('-') > 0) {
			format = "yyyy-MM-dd";
		} else if (s.indexOf(':') > 0) {
			if (s.indexOf('.') > 0) {
				format = "HH:mm:ss.SSS";
			} else if (colonCount(s) == 2) {
				format = "HH:mm:ss";
			} else {
				format = "HH:mm";
			}
		}

		if (format != null)
			return format;
		throw new IscBizException("illegal datetime format, s='" + s + "'.");
	}

	/**
	 * True when every char is an ASCII digit, so a sign makes it false, and the empty string gives
	 * true.
	 */
	public static boolean isLong(final String d) {
		int j = d.length();
		for (int i = 0; i < j; i++) {
			char c = d.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null, blank text and a lone "-" give zero, and commas are stripped, so "1,234.50" gives
	 * 1234.50. Other Numbers go through their text, so a Double 0.1 yields exactly 0.1.
	 */
	public static BigDecimal n(Object value) {
		if (value == null)
			return BigDecimal.ZERO;
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		String s = value.toString().trim();
		if (s.length() == 0)
			return BigDecimal.ZERO;
		if (s.indexOf(',') >= 0) {
			s = s.replaceAll(",", "");
		}
		if (s.equals("-"))
			return BigDecimal.ZERO;
		return new BigDecimal(s);
	}

	/**
	 * 转换throwable为Runtime类型
	 */
	public static RuntimeException e(Throwable e) {
		// A RuntimeException passes through unchanged and an Error is thrown here rather than
		// returned; only checked throwables are wrapped, keeping their message and cause.
		if (e instanceof RuntimeException)
			return (RuntimeException) e;
		if (e instanceof Error)
			throw (Error) e;
		return new IscBizException(e.getMessage(), e);
	}

	/**
	 * Like e, but checked exceptions are kept as they are; only a Throwable that is neither an
	 * Exception nor an Error reaches e and is wrapped.
	 */
	public static Exception e2(Throwable e) {
		if (e instanceof Exception)
			return (Exception) e;
		if (e instanceof Error)
			throw (Error) e;
		return e(e);
	}

	/**
	 * 延迟
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interruption surfaces as the unchecked exception that THREAD_INTERRUPTED.wrap
			// returns.
			throw CommonError.THREAD_INTERRUPTED.wrap(e);
		}
	}

	/**
	 * 格式化时间格式
	 */
	public static String format(Date d, String format) {
		if (d == null)
			return "";
		// A new SimpleDateFormat is made per call because that class holds mutable state; a null
		// date gives the empty string.
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
		return df.format(d);
	}

	/**
	 * 判断是否是<b>严重</b>的错误：Error、超时、内存不足或栈溢出。
	 */
	public static boolean isFatal(Throwable error) {
		if (error == null)
			return false;
		if (error instanceof Error)
			return true;
		// Apart from Error itself, the test looks for substrings in the cascaded message text:
		// three spellings of timeout, the Chinese word for it, heap exhaustion or a stack
		// overflow.
		String text = StringUtil.getCascadeMessage(error);
		return text.contains("Timeout") || text.contains("timeout") || text.contains("TIMEOUT") || text.contains("超时")
				|| text.contains("Java heap space") || text.contains("java.lang.StackOverflowError");
	}

	/**
	 * 判断是否是Error、<b>内存不足</b>或栈溢出错误。
	 */
	public static boolean isError(Throwable error) {
		if (error == null)
			return false;
		if (error instanceof Error)
			return true;
		String text = StringUtil.getCascadeMessage(error);
		return text.contains("Java heap space") || text.contains("java.lang.StackOverflowError");
	}

	public static <O> List<O> asList(O... v) {
		if (v == null) {
			throw new NullPointerException(
					ResManager.loadKDString("不允许使用NULL调用本方法。", "D_11", "isc-iscb-util"));
		}
		// Zero or one element gives an immutable list; longer input gives Arrays.asList, which is
		// fixed in size and backed by the caller's array.
		switch (v.length) {
		case 0:
			return Collections.<O>emptyList();
		case 1:
			return Collections.singletonList(v[0]);
		default:
			return Arrays.asList(v);
		}
	}
}
