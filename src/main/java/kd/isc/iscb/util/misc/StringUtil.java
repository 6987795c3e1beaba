package kd.isc.iscb.util.misc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.encoding.Murmur;

/**
 * <h3>字符串工具类</h3>
 */
public class StringUtil {

	/**
	 * 反转字符串，如 abc >> cba
	 * 
	 * @param s
	 * @return
	 */
	public static String reverse(String s) {
		if (s == null || s.length() < 2)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = s.length() - 1; i >= 0; i--) {
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 将指定的字符串裁剪到制定长度。
	 * 
	 * @param o
	 * @param maxLength
	 * @return 被裁剪后的字符串
	 */
	public static String trim(Object o, int maxLength) {
		if (o == null) {
			return null;
		}
		// A Throwable is rendered as its cascaded messages plus stack trace, not as its
		// toString().
		if (o instanceof Throwable) {
			return trim(toString((Throwable) o), maxLength);
		}
		return trim(o.toString(), maxLength);
	}

	public static String trim(String s, int maxLength) {
		if (s == null) {
			return s;
		}
		// Surrounding whitespace is dropped before the length check, so it never counts against
		// maxLength.
		s = s.trim();
		if (s.length() <= maxLength) {
			return s;
		}
		// maxLength must be at least 3, or this substring throws. The result is shorter than
		// maxLength: with maxLength 10 and a 20-character single-line input, it keeps 7 characters
		// plus '…', giving 8.
		s = s.substring(0, maxLength - 3);
		// If the kept part holds a line break, the cut moves back to the last whole line and gets
		// " …" instead of a bare '…'.
		int i = s.lastIndexOf('\n');
		if (i < 0) {
			return s + '…';
		} else {
			return s.substring(0, i).trim() + " …";
		}
	}

	/**
	 * 获取指定异常的消息
	 * 
	 * @param e
	 * @return
	 */
	public static String getMessage(Throwable e) {
		//空指针异常 e.getMessage()为null
		//一般后续通过getMessage获取异常信息时，需要判空，不要null.xxx,防止继续打印日志异常
		String s = D.s(e.getMessage());
		// Falling back to the class name means the result is never null, even for exceptions
		// thrown without a message.
		if (s == null) {
			s = e.getClass().getName();
		} else if (e instanceof UnknownHostException) {
			s = String.format(ResManager.loadKDString("无法确定主机（%s）的IP地址。","StringUtil_3","isc-iscb-util"), s);
		}
		return replaceZeroChar(s);
	}

	/**
	 * 以 UTF-8 字符区字节数组方式获取字符串
	 * 
	 * @param s
	 *            目标字符串
	 * @return 用 UTF-8 字符区的字节数组
	 */
	public static byte[] utf8(String s) {
		return s.getBytes(D.UTF_8);
	}

	/**
	 * 以 UTF-8 字符区获取字节数组的字符串
	 * 
	 * @param bs
	 *            字节数组
	 * @return 用 UTF-8 字符区的字符串
	 */
	public static String utf8(byte[] bs) {
		return new String(bs, D.UTF_8);
	}

	/**
	 * 判断字符串是否为 Null 或 空格
	 * 
	 * @param s
	 *            目标字符串
	 * @return
	 */
	public static boolean isEmpty(String s) {
		return kd.isc.iscb.util.script.misc.StringUtil.isEmpty(s);
	}

	/**
	 * 判断字符串是否为 Null 或 空格，若是则改以第二个字符串替代，否则直接采用原字符串
	 * 
	 * @param s
	 *            目标字符串
	 * @param d
	 *            预设字符串
	 * @return
	 */
	public static String trim(String s, String d) {
		return kd.isc.iscb.util.script.misc.StringUtil.trim(s, d);
	}

	/**
	 * <p>
	 * 将字符串的结束部分使用空格补齐，再去掉结尾的目标字符，比如使用 “ ” 去掉 “ABC ”中的 “ ”， 那么结果是 “AB” 。但是如果是去掉
	 * “ABB”中的“B”，则不发生改变，结果仍然是 “ABB”。
	 * </p>
	 * <p>
	 * 如果目标字符串没有结束字符，则不发生改变。
	 * </p>
	 * 
	 * @param s
	 *            目标字符串
	 * @param terminator
	 *            结束字符
	 * @return
	 */
	public static String rtrim(String s, char terminator) {
		return kd.isc.iscb.util.script.misc.StringUtil.rtrim(s, terminator);
	}

	/**
	 * 将对象的字符串表示，以 “,” 连接起来
	 * 
	 * @param col
	 *            对象集合
	 * @return
	 */
	public static String join(Collection<?> col) {
		return kd.isc.iscb.util.script.misc.StringUtil.join(col);
	}

	/**
	 * 将对象的字符串表示，以指定的 “分隔符” 连接起来
	 * 
	 * @param col
	 *            对象集合
	 * @param split
	 *            分隔符
	 * @return
	 */
	public static String join(Collection<?> col, String split) {
		return kd.isc.iscb.util.script.misc.StringUtil.join(col, split);
	}

	/**
	 * 将对象的字符串表示，以 “,” 连接起来
	 * 
	 * @param col
	 *            对象数组
	 * @return
	 */
	public static String join(Object[] col) {
		return kd.isc.iscb.util.script.misc.StringUtil.join(col);
	}

	/**
	 * 将对象的字符串表示，以指定的 “分隔符” 连接起来
	 * 
	 * @param col
	 *            对象数组
	 * @param split
	 *            分隔符
	 * @return
	 */
	public static String join(Object[] col, String split) {
		return kd.isc.iscb.util.script.misc.StringUtil.join(col, split);
	}

	/**
	 * 判断两个字符串是否相等，其中某一个（或者两个）为【Null】时也成立
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean equals(String a, String b) {
		return kd.isc.iscb.util.script.misc.StringUtil.equals(a, b);
	}

	/**
	 * 当前字符串是否以指定的字符结尾
	 * 
	 * @param sb
	 *            目标字符串
	 * @param ch
	 *            指定字符
	 * @return
	 */
	public static boolean endsWith(CharSequence sb, char ch) {
		return kd.isc.iscb.util.script.misc.StringUtil.endsWith(sb, ch);
	}

	/**
	 * 字符串 text 中存在字符串 str 的个数
	 * 
	 * @param text
	 *            被搜寻的字符串
	 * @param str
	 *            搜寻的字符
	 * @return int
	 */
	public static int count(String text, String str) {
		return kd.isc.iscb.util.script.misc.StringUtil.count(text, str);
	}

	/**
	 * 将字符串用指定字符分隔
	 * 
	 * @param s
	 * @param split
	 * @return
	 */
	public static String[] split(String s, char split) {
		return kd.isc.iscb.util.script.misc.StringUtil.split(s, split);
	}

	/**
	 * 将 Web 表达盖译成字符串集合
	 * 
	 * @param queryString
	 *            url 里面的参数字符串
	 * @return
	 */
	public static Map<String,Object> parse(String queryString) {
		return kd.isc.iscb.util.script.misc.StringUtil.parse(queryString);
	}

	/**
	 * 将字符串中的每个字符转化成小写
	 * 
	 * @param str
	 * @return
	 */
	public static String toLowerCase(String str) {
		return kd.isc.iscb.util.script.misc.StringUtil.toLowerCase(str);
	}


	/**
	 * 将字符串中的每个字符转化成大写
	 * 
	 * @param str
	 * @return
	 */
	public static String toUpperCase(String str) {
		return kd.isc.iscb.util.script.misc.StringUtil.toUpperCase(str);
	}

	/**
	 * 输出指定异常的调用堆栈信息。
	 * 
	 * @param e
	 *            目标异常
	 * @return
	 */
	public static String toString(Throwable e) {
		if (e == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			PrintStream ps = new PrintStream(baos, true, "UTF-8");
			if (e instanceof IscBizException) {
				String code = ((IscBizException) e).getCode();
				if (code != null) {
					// The business error code comes before the stack trace, framed by CRLF.
					ps.append("\r\n").append(ResManager.loadKDString("错误码：","StringUtil_4","isc-iscb-util")).append(code).append("\r\n");
				}
			}
			e.printStackTrace(ps);
			ps.flush();
			String s = baos.toString("utf-8");
			String msg = getCascadeMessage(e) + "\r\n\r\n" + Thread.currentThread().getName() + "\r\n"
					+ s.replaceFirst(Pattern.quote(getMessage(e)), ""); // 避免重复
			return replaceZeroChar(msg);
		} catch (UnsupportedEncodingException err) {
			// Every JVM must support UTF-8, so this catch is not expected to run.
			throw D.e(err);
		}
	}

	/**
	 * 把UUID转换成字节数组
	 *
	 * @param uid
	 * @return
	 */
	public static byte[] toBytes(UUID uid) {
		if (uid == null)
			return null;
		// Big-endian layout: the most significant half fills bytes 0-7 and the least fills 8-15.
		// For example, 00112233-4455-6677-8899-aabbccddeeff gives bytes 00 11 22 … ee ff.
		byte[] bytes = new byte[16];
		long mst = uid.getMostSignificantBits();
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) (mst & 0xFF);
			mst = mst >>> 8;
		}
		long lst = uid.getLeastSignificantBits();
		for (int i = 15; i >= 8; i--) {
			bytes[i] = (byte) (lst & 0xFF);
			lst = lst >>> 8;
		}
		return bytes;
	}

	/**
	 * 获取目标异常里面级联的所有异常消息。
	 * 
	 * @param err
	 *            目标异常
	 * @return
	 */
    public static String getCascadeMessage(Throwable err) {
		StringBuilder s = new StringBuilder();
		HashSet<Object> visited = new HashSet<Object>();
		// The visited set ends the walk on a cause chain that loops back on itself.
		for (Throwable e = err; e != null && visited.add(e); e = e.getCause()) {
			// Reflection wrappers without a message are skipped, so only the wrapped cause's
			// message shows.
			if (e.getMessage() == null) {
				if (e instanceof UndeclaredThrowableException
						|| e instanceof InvocationTargetException) {
					continue;
				}
			}
			String message = getMessage(e);
			// A message already contained in the text so far is left out, including one that is a
			// substring of an earlier message.
			if (s.indexOf(message) < 0) { // 避免重复
				if (s.length() > 0) {
					// \u3000: 中文字符的空格
					s.append("　\n// 原因：");
				}
				s.append(message);
			}
		}
		return replaceZeroChar(s.toString());
	}

	/**
	 * 替换0值字符
	 * 
	 * @param s
	 *            目标字符串
	 * @return
	 */
	public static String replaceZeroChar(String s) {
		if (s == null) {
			return s;
		}
		// The unchanged instance is returned when there is no NUL, which avoids building a copy.
		if (s.indexOf('\0') < 0) {
			return s;
		}
		return s.replace('\0', ' ');
	}

	/**
	 * 计算字符串 s 的 hash_mask 后缀形式，主要为了打印密码、密钥等关键信息之用。<br/>
	 * 原字符串较短时忽略 mask.
	 * 
	 * @param s
	 *            原字符串
	 * @param tailLength
	 *            后缀码介绍长度
	 * @return 格式化后的字符串.
	 */
	public static String hashMask(String s, final int tailLength) {
		// Strings shorter than tailLength come back unmasked. A longer one yields the 32-bit hash,
		// "_", and its last tailLength characters; with tailLength 4, "secret1234" ends in
		// "_1234".
		if (s == null || s.length() < tailLength) {
			return s;
		}
		return (Murmur.calc32(s) + "_" + s.substring(s.length() - tailLength));
	}

}
