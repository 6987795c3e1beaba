/*
 * Implements the "-" operator as a singleton over CalcBase. The typed overloads subtract matched
 * numeric pairs, calcSingleValue gives unary minus, and calc(Object[]) handles everything else.
 * That fallback returns a when b is null and negates b when a is null. Otherwise it subtracts
 * according to the kind of a: dates give a millisecond difference or a shifted date, strings lose
 * every occurrence of the right operand, and sets and maps give new copies without the removed
 * elements or keys. Remaining pairs go to Util.calc.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Negatable;
import kd.isc.iscb.util.script.feature.tool.date.DateAdd;
import kd.isc.iscb.util.script.feature.tool.date.TimeSpan;
import kd.isc.iscb.util.script.util.Numeric;

public final class Subtract extends CalcBase {
    public final static NativeFunction INS = new Subtract();
    private static final String _name = "-";

    private Subtract() {
    }

    /**
     * 从a中删除b.<br>
     * 包含则剔除。<br>
     * 只要出现就剔除<br>
     *
     */
    public static Object excludeSubString(Object a, Object b) {
        // A null a gives null, and a null or empty b returns a unchanged. Otherwise both sides are
        // compared as their toString text, and the result is always a String.
        if (a == null)
            return null;
        if (b == null)
            return a;
        String part = b.toString();
        int partLength = part.length();
        if (partLength == 0) {
            return a;
        }
        String text = a.toString();
        StringBuilder sb = new StringBuilder(text.length());
        int i = text.indexOf(part);
        int j = 0;
        // Scans from left to right, copying the text between matches and resuming the search after
        // each match, so matches never overlap. "aaaa" minus "aa" gives "", and "abcab" minus "ab"
        // gives "c".
        while (i >= 0) {
            sb.append(text.substring(j, i));
            j = i + partLength;
            i = text.indexOf(part, j);
        }

        // Appends whatever text follows the last match.
        if (j < text.length()) {
            sb.append(text.substring(j));
        }
        return sb.toString();
    }

    @Override
    protected Object calc(Object[] args) {
        Object a = args[0];
        Object b = args[1];
        // A null b is the identity. A null a turns a - b into the unary minus of b, so null - 5
        // gives -5.
        if (b == null) {
            return a;
        }
        if (a == null) {
            return negate(b);
        } else {
            if (a instanceof Date) {
                return calcDate(args);
            } else if (a instanceof String) {
                // Only String takes this path, not other CharSequences. With more than two
                // arguments, each later argument is removed in turn.
                return calcString(args);
            } else if (a instanceof Set && b instanceof Collection) {
                return subtractSet((Set<?>) a, (Collection<?>) b);
            } else if (a instanceof Map && b instanceof Map) {
                // Map minus map removes entries by b's keys only; b's values are ignored.
                return subtractMap((Map<?, ?>) a, ((Map<?, ?>) b).keySet());
            } else if (a instanceof Map && b instanceof Collection) {
                return subtractMap((Map<?, ?>) a, (Collection<?>) b);
            } else {
                return Util.calc(a, b, this);
            }
        }

    }

    /**
     * 将a中的key为b的值去除，构造成新的map返回
     * @param a 对象1
     * @param b 对象2
     * @return 相减后的值
     */
    private Map<?, ?> subtractMap(Map<?, ?> a, Collection<?> b) {
        // Works on an insertion-ordered copy, so a is unchanged and the result keeps a's key
        // order. Keys absent from a are ignored.
        Map<Object, Object> result = new LinkedHashMap<>(a.size());
        result.putAll(a);
        for (Object key : b) {
            result.remove(key);
        }
        return result;
    }

    private Object subtractSet(Set<?> ca, Collection<?> cb) {
        // The result is a new HashSet, so ca is left unchanged and the result does not keep ca's
        // iteration order.
        Set<Object> result = new HashSet<>(ca.size());
        result.addAll(ca);
        result.removeAll(cb);
        return result;
    }

    public static Object negate(Object b) {
        // Integer, Short and Byte are negated as int, so -Integer.MIN_VALUE stays
        // Integer.MIN_VALUE. Float is widened to double. Any other unsupported type throws with a
        // localized message naming its class and value.
        if (b == null)
            return null;
        else if (b instanceof BigDecimal)
            return ((BigDecimal) b).negate();
        else if (b instanceof Integer)
            return -((Integer) b).intValue();
        else if (b instanceof Long)
            return -((Long) b).longValue();
        else if (b instanceof Double)
            return -((Double) b).doubleValue();
        else if (b instanceof Negatable)
            return ((Negatable) b).negate();
        else if (b instanceof BigInteger)
            return ((BigInteger) b).negate();
        else if (b instanceof Short)
            return -((Short) b).intValue();
        else if (b instanceof Byte)
            return -((Byte) b).intValue();
        else if (b instanceof Float)
            return -((Float) b).doubleValue();
        else
            throw new UnsupportedOperationException(String.format(
                ResManager.loadKDString("不能对（%1$s : %2$s）值求负数。", "Subtract_2",
                    "isc-iscb-util"),
                b.getClass().getName(), b));
    }

    public Object calcString(Object[] args) {
        Object r = args[0];
        // Applies excludeSubString from left to right, so "abcabc" - "a" - "c" gives "bb".
        for (int i = 1; i < args.length; i++) {
            r = excludeSubString(r, args[i]);
        }
        return r;
    }

    private Object calcDate(Object[] args) {
        Date a = (Date) args[0];
        Object b = args[1];
        // Date - Date gives the difference in milliseconds as a long; one minute apart gives
        // 60000. A java.sql.Time b is a Date and takes this branch too. Date - TimeSpan shifts a
        // by the negated span.
        if (b instanceof Date) {
            return a.getTime() - ((Date) b).getTime();
        } else if (b instanceof TimeSpan) {
            return DateAdd.calc(a, ((TimeSpan) b).negate());
        } else {
            throw new UnsupportedOperationException(a + " - " + b);
        }
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    protected Object calc(int a, int b) {
        return a - b;
    }

    @Override
    protected Object calc(long a, long b) {
        return a - b;
    }

    @Override
    protected Object calc(double a, double b) {
        return a - b;
    }

    @Override
    protected BigInteger calc(BigInteger a, BigInteger b) {
        return a.subtract(b);
    }

    @Override
    protected BigDecimal calc(BigDecimal a, BigDecimal b) {
        return a.subtract(b);
    }

    @Override
    protected Object calcSingleValue(Object v) {
        if (v == null) {
            return null;
        } else if (v instanceof Number) {
            return Numeric.negate((Number) v);
        } else if (v instanceof Negatable) {
            return ((Negatable) v).negate();
        } else {
            throw new UnsupportedOperationException(v.getClass().getName() + ":" + v);
        }
    }

    @Override
    public int type() {
        // Uses the same type and priority values as Add.
        return 5;
    }

    @Override
    public int priority() {
        return 4;
    }
}
