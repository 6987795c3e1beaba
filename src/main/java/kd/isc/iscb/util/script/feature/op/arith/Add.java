/*
 * Implements the script language's "+" operator as a singleton that CalcBase dispatches to.
 * Numeric operand pairs reach the typed calc overloads after Numeric.normalize has brought them to
 * one type. Every other pair goes to calc(Object[]), which handles nulls, string concatenation,
 * date and time-span arithmetic, set union and map merging, and passes anything left to Util.calc.
 * A lone operand that is a collection is summed. The static calc(Object, Object) offers the same
 * numeric addition to other code.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.isc.iscb.util.script.feature.tool.collection.Sum;
import kd.isc.iscb.util.script.feature.tool.date.DateAdd;
import kd.isc.iscb.util.script.feature.tool.date.TimeSpan;
import kd.isc.iscb.util.script.feature.tool.string.ToString;
import kd.isc.iscb.util.script.util.Numeric;

public final class Add extends CalcBase {
	private Add() {
	}

	public static final Add INS = new Add();
	private static final String _name = "+";

	@Override
	public String name() {
		return _name;
	}

	@Override
	protected Object calc(int a, int b) {
		// Int addition wraps on overflow with no widening to long, so Integer.MAX_VALUE + 1 gives
		// Integer.MIN_VALUE.
		return a + b;
	}

	@Override
	protected Object calc(long a, long b) {
		return a + b;
	}

	@Override
	protected Object calc(double a, double b) {
		return a + b;
	}

	@Override
	protected BigInteger calc(BigInteger a, BigInteger b) {
		return a.add(b);
	}

	@Override
	protected BigDecimal calc(BigDecimal a, BigDecimal b) {
		return a.add(b);
	}

	@Override
	protected Object calc(Object[] args) {
		Object a = args[0];
		Object b = args[1];
		// A null operand acts as the identity: null + 5 gives 5, and two nulls give null.
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}

		// A string on the left concatenates with the text form of b, unless b is a List, which
		// ends up in Util.calc instead.
		if (a instanceof CharSequence && !(b instanceof List)) {
			return a + ToString.toString(b);
		}

		// TimeSpan + Date and Date + TimeSpan both shift the date through DateAdd, so operand
		// order does not matter here. Other right operands with a TimeSpan or Date on the left
		// fall through to Util.calc.
		if (a instanceof TimeSpan) {
			if (b instanceof TimeSpan) {
				return TimeSpan.add((TimeSpan) a, (TimeSpan) b);
			}
			if (b instanceof Date) {
				return DateAdd.calc((Date) b, (TimeSpan) a);
			}
		} else if (a instanceof Date) {
			if (b instanceof TimeSpan) {
				return DateAdd.calc((Date) a, (TimeSpan) b);
			}
			if (b instanceof Time) {
				return DateAdd.calc((Date) a, (Time) b);
			}
		} else if (a instanceof Set && b instanceof Set) {
			return addSet((Set<?>) a, (Set<?>) b);
		} else if (a instanceof Map && b instanceof Map) {
			return addMap((Map<?, ?>) a, (Map<?, ?>) b);
		} else if (b instanceof CharSequence && !(a instanceof List)) {
			return "" + ToString.toString(a) + b;
		}

		return Util.calc(a, b, this);
	}

	/**
	 * 多个map相加，自动拼接所有的map为一个map（后者可覆盖前者）
	 *
	 * @param a 对象1
	 * @param b 对象2
	 * @return 相加后的结果
	 */
	private Object addMap(Map<?, ?> a, Map<?, ?> b) {
		// Copies into a new insertion-ordered map, so neither input changes. Because b goes in
		// second, on a duplicate key b's value wins while the key keeps a's position.
		Map<Object, Object> result = new LinkedHashMap<>(a.size() + b.size());
		result.putAll(a);
		result.putAll(b);
		return result;
	}

	private Object addSet(Set<?> ca, Set<?> cb) {
		int size = ca.size() + cb.size();
		// Union into a new HashSet: the inputs are untouched, duplicates collapse, and the
		// original iteration order is not kept.
		Set<Object> set = new HashSet<>(size);
		set.addAll(ca);
		set.addAll(cb);
		return set;
	}

	@Override
	protected Object calcSingleValue(Object v) {
		// For unary plus, a collection is summed through Sum.calc and any other value is returned
		// unchanged.
		if (v instanceof Collection) {
			Collection<?> c = (Collection<?>) v;
			return Sum.calc(c.toArray(new Object[c.size()]));
		}
		return v;
	}

	/**
	 * 不适用于Map
	 */
	public static Object calc(Object a, Object b) {
		// Nulls are handled as in calc(Object[]). Same-class operands use a's type code directly;
		// otherwise Numeric.normalize converts both array slots to a common type. Only the five
		// numeric codes accepted by CalcBase are valid, and any other code throws.
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		} else if (b.getClass() == a.getClass()) {
			int type = Numeric.getType(a);
			return INS.calc(a, b, type);
		}
		Object[] args = new Object[] { a, b };
		int type = Numeric.normalize(args);
		return INS.calc(args[0], args[1], type);
	}

	@Override
	public int type() {
		// Uses the same type and priority values as Subtract.
		return 5;
	}

	@Override
	public int priority() {
		return 4;
	}
}
