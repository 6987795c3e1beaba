/*
 * Static helpers shared by the collection functions: iterating any supported container, dropping
 * nulls, and resolving optional function arguments to defaults. constructKeySet and
 * constructValueCollection work as a pair. The first collects keys from args[1]. The second keeps
 * values from args[0] according to whether their key is in that set, as expected requires.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.NativeFunction;

public class Util {

	/**
	 * Returns the same array when it holds no nulls, otherwise a new array in the same order: [1,
	 * null, 2] gives [1, 2].
	 */
	public static Object[] exludeNulls(Object[] args) {
		int nullCount = 0;
		for (Object item : args) {
			if (item == null)
				nullCount++;
		}
		if (nullCount == 0)
			return args;
		Object[] array = new Object[args.length - nullCount];
		for (int i = 0, j = 0; i < args.length; i++) {
			Object item = args[i];
			if (item != null) {
				array[j] = item;
				j++;
			}
		}
		return array;
	}

	/**
	 * 获取迭代器。
	 * 
	 * @param values Collection |Object[]
	 */
	public static Iterator<?> getIterator(Object values) {
		// null yields an empty iterator rather than an error.
		if (values == null)
			return Collections.EMPTY_LIST.iterator();// 忽略 null
		if (values instanceof Collection)
			return ((Collection<?>) values).iterator();
		// Arrays of primitives are accepted too; their elements come back boxed.
		if (values.getClass().isArray())
			return createIterator4Array(values);
		// Maps iterate their entries.
		if (values instanceof Map)
			return ((Map<?, ?>) values).entrySet().iterator();
		throw new UnsupportedOperationException(values + " is not iteratable!");
	}

	static Iterator<?> createIterator4Array(final Object values) {
		return new Iterator<Object>() {

			private int index = 0;

			@Override
			public boolean hasNext() {
				// Reads the length on every call; next checks no bounds itself, so reading past
				// the end throws from Array.get.
				if (Array.getLength(values) > index)
					return true;
				else
					return false;
			}

			@Override
			public Object next() {
				return Array.get(values, index++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException(
						ResManager.loadKDString("数组成员不可移除。注意：本方法原来的实现是错误的，请使用其他方法移除数组成员。", "Util_4", "isc-iscb-util"));
			}

		};
	}

	/**
	 * e.g. with expected true it keeps the elements of args[0] whose key also occurs in args[1],
	 * and with false those whose key does not; each kept item is mapped through args[3], or kept
	 * as is.
	 */
	static ArrayList<Object> constructValueCollection(ScriptContext ctx, Object[] args, NativeFunction keyGetter,
			HashSet<Object> keySet, boolean expected) {
		NativeFunction valueGetter = getValueGetter(args, 3);
		ArrayList<Object> result = new ArrayList<Object>();
		Object[] params = new Object[1];
		for (Iterator<?> it = getIterator(args[0]); it.hasNext();) {
			params[0] = it.next();
			Object key = keyGetter.call(ctx, params);
			// Keys are matched by the HashSet's hashCode and equals, not by the script Equals
			// operator.
			if (keySet.contains(key) == expected) {
				result.add(valueGetter.call(ctx, params));
			}
		}
		return result;
	}

	static HashSet<Object> constructKeySet(ScriptContext ctx, Object[] args, NativeFunction keyGetter) {
		Object[] params = new Object[1];
		HashSet<Object> set = new HashSet<>(64);
		// Duplicate keys collapse; a null args[1] gives an empty set, so with expected false every
		// element is kept.
		for (Iterator<?> it = getIterator(args[1]); it.hasNext();) {
			params[0] = it.next();
			set.add(keyGetter.call(ctx, params));
		}
		return set;
	}

	/**
	 * A missing or null argument falls back to the identity getter; a non-function value there
	 * fails the cast.
	 */
	static NativeFunction getValueGetter(Object[] args, int index) {
		if (index >= args.length)
			return DEFAULT_VALUE_GETTER;
		NativeFunction fn = (NativeFunction) args[index];
		if (fn != null)
			return fn;
		else
			return DEFAULT_VALUE_GETTER;
	}

	/**
	 * Same rules as getValueGetter, with the always-true TRUE function as fallback.
	 */
	static NativeFunction getCriteriaGetter(Object[] args, int index) {
		if (index >= args.length)
			return Util.TRUE;
		NativeFunction fn = (NativeFunction) args[index];
		if (fn != null)
			return fn;
		else
			return Util.TRUE;
	}

	/**
	 * 默认值获取函数。
	 */
	@SuppressWarnings("serial")
	public static final NativeFunction DEFAULT_VALUE_GETTER = new NativeFunction() {

		@Override
		public String name() {
			return "self";
		}

		@Override
		public Object call(ScriptContext ctx, Object[] args) {
			// Returns its single argument unchanged.
			return args[0];
		}

	};

	/**
	 * 表示返回值为TRUE的函数。
	 */
	@SuppressWarnings("serial")
	public static final NativeFunction TRUE = new NativeFunction() {

		@Override
		public String name() {
			return "true";
		}

		@Override
		public Object call(ScriptContext ctx, Object[] args) {
			return Boolean.TRUE;
		}

	};

	/**
	 * 对单个集合/数组作进一步抽取。
	 * 
	 * @param args
	 * @return
	 */
	public static Object[] prepare(Object[] args) {
		// Several arguments are returned as they are.
		if (args.length != 1)
			return args;
		Object single = args[0];
		if (single instanceof Object[])
			return (Object[]) single;
		if (single instanceof Collection)
			return ((Collection<?>) single).toArray();
		// A single non-container, including a map or a primitive array, is wrapped as a
		// one-element array.
		return new Object[] { single };
	}

}
