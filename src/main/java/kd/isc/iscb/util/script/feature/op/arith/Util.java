/*
 * Applies a two-argument native function element by element when either operand is a list, so a
 * binary operator can take a list on one or both sides. The dispatching calc picks one of three
 * loops. A list with a list pairs elements by position. A list with a non-list value, or the
 * reverse, repeats the single value against every element. Each loop collects its results in a new
 * ArrayList in source order. The checkZero overloads guard divisors by throwing IscBizException
 * with a localized message.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.script.core.NativeFunction;

public class Util {
	
	/**
	 * Reaches the exception when neither side is a List, or when a is a List and b is a non-List
	 * Collection such as a Set. A non-List a with a List b is handled as one value applied against
	 * each element of b, even if a is itself a Collection.
	 */
	public static Object calc(Object a, Object b, NativeFunction fn) {
		if ( a instanceof List ) {
			if ( b instanceof List ) {
				return calc( (List<?>)a, (List<?>)b, fn);
			}
			
			if (!( b instanceof Collection )) return calc( (List<?>)a, b, fn );
		}
		else {
			if ( b instanceof List) return calc( a, (List<?>)b, fn );
		}
		
		String af = Json.toString(a, true), bf = Json.toString(b, true);
		throw new UnsupportedOperationException( new StringBuilder().append("(").append(af)
				.append(" ").append(fn.name()).append(" ").append(bf).append(") is invalid.").toString() );
	}

	public static List<?> calc(Object a, List<?> lb, NativeFunction fn) {
		ArrayList<Object> list = new ArrayList<Object>( lb.size() );
		// One two-slot array is refilled for each element, so fn receives the same array object on
		// every call with new values in it.
		Object[] args = new Object[2];
		for ( Object b : lb ) {
			args[0] = a;
			args[1] = b;
			Object result = fn.call(null, args);
			list.add( result );
		} 
		return list;
	}

	public static List<?> calc(List<?> la, Object b, NativeFunction fn) {
		ArrayList<Object> list = new ArrayList<Object>( la.size() );
		Object[] args = new Object[2];
		for ( Iterator<?> ia = la.iterator(); ia.hasNext(); ) {
			Object a = ia.next();
			args[0] = a;
			args[1] = b;
			Object result = fn.call(null, args);
			list.add( result );
		}
		return list;
	}
	
	public static List<?> calc(List<?> la, List<?> lb, NativeFunction fn) {
		// Sizes must match exactly; for a fn that adds, [1,2] and [10,20] give [11,22], while
		// [1,2] and [10] throw here before any call.
		if ( la.size() != lb.size() ) {
			throw new UnsupportedOperationException(new StringBuilder().append("Lists not compatible. la size: ")
					.append(la.size()).append(", lb size: ").append(lb.size()).toString());
		}
		ArrayList<Object> list = new ArrayList<Object>( la.size() );
		Iterator<?> ia = la.iterator();
		Iterator<?> ib = lb.iterator();
		
		Object[] args = new Object[2];
		while( ia.hasNext() ) {
			Object a = ia.next();
			Object b = ib.next();
			args[0] = a;
			args[1] = b;
			
			Object result = fn.call(null, args);
			list.add( result );
		}
		return list;
	}
	
	public static void checkZero(int b){
		if (b == 0) {
			throw new IscBizException(ResManager.loadKDString("除数不可为0", "Util_2", "isc-iscb-util"));
		}
	}

	public static void checkZero(long b){
		if (b == 0) {
			throw new IscBizException(ResManager.loadKDString("除数不可为0", "Util_2", "isc-iscb-util"));
		}
	}

	/**
	 * Because -0.0 == 0 is true, negative zero is rejected as a divisor too.
	 */
	public static void checkZero(double b){
		if (b == 0) {
			throw new IscBizException(ResManager.loadKDString("除数不可为0.0", "Util_3", "isc-iscb-util"));
		}
	}

	public static void checkZero(BigInteger b){
		if (BigInteger.ZERO.compareTo(b) == 0) {
			throw new IscBizException(ResManager.loadKDString("除数不可为0", "Util_2", "isc-iscb-util"));
		}
	}

	/**
	 * compareTo ignores scale, so 0.00 is rejected as zero even though BigDecimal.ZERO.equals
	 * would not match it.
	 */
	public static void checkZero(BigDecimal b){
		if (BigDecimal.ZERO.compareTo(b) == 0) {
			throw new IscBizException(ResManager.loadKDString("除数不可为0.0", "Util_3", "isc-iscb-util"));
		}
	}
}
