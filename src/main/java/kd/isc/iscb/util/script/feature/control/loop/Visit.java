/*
 * Analyzes and runs the visit statement. On each run it checks that aliases and lists match in
 * count, evaluates the lists, and binds each step's elements to the alias names before running the
 * body. The alias names' earlier context values are restored afterwards.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import java.util.Iterator;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.ListConstructor;
import kd.isc.iscb.util.script.analyzer.expr.MapConstructor;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;

/**
 * <pre>
 * visit '[a1, a2, a3]: [s1, s2, s3]':
 *      ...
 * </pre>
 * Walks the lists s1, s2, s3 in step, binding their current elements to the
 * aliases a1, a2, a3 before each run of the body.
 */
class Visit {

	public static Object analyze(Statement statement, Constructor.Position pos) throws ScriptException {
		// Only the head map's first entry is read, and a key or value that is not a
		// ListConstructor fails here with ClassCastException.
		MapConstructor map = (MapConstructor) Util.getElement(statement, pos, 0);
		ListConstructor alias = (ListConstructor) map.getKey(0);
		final ListConstructor stub = (ListConstructor) map.getValue(0);
		Object afterHead = pos.getOperand(statement, 1);
		final Object body = For.createBody(statement, pos, afterHead);
		final Object next = For.handleNextStatement(statement, pos, afterHead);
		return new Evaluator() {
			@Override
			public Object eval(ScriptContext ctx) {
				Object value = visitMultiLists(ctx, stub, alias, body);
				// The statement after the loop is evaluated once the loop finishes, and its value
				// is the result, unless a return in the body left its own value.
				return For.result(ctx, value, next);
			}

		};
	}

	private static Object visitMultiLists(ScriptContext ctx, ListConstructor stub, ListConstructor alias, Object body) {
		// Checked before any list is evaluated, so a count mismatch runs no list expressions.
		if (stub.length() != alias.length()) {
			throw new IllegalArgumentException(
					ResManager.loadKDString("别名个数与列表个数不一致！", "Visit_0", "isc-iscb-util"));
		}
		Object[] lists = getLists(ctx, stub);
		// All-null lists skip the loop and yield null, and a mix of null and non-null throws.
		if (isNull(lists)) {
			return null;
		}
		String[] names = getNames(alias);
		// The saved values are put back in the finally block, even when the body throws.
		Object[] bak = getContext(ctx, names);
		try {
			return visit(ctx, names, lists, body);
		} finally {
			setContext(ctx, names, bak);
		}
	}

	private static boolean isNull(Object[] lists) {
		// flag is -1 before the first element, then 1 for null or 0 for non-null, and every later
		// element must match it; an empty array returns false.
		int flag = -1;
		for (Object e : lists) {
			if (flag == -1) {
				flag = e == null ? 1 : 0;
			} else if (flag != (e == null ? 1 : 0)) {
				throw new IllegalArgumentException(
						ResManager.loadKDString("枚举集类型不一致！", "Visit_1", "isc-iscb-util"));
			}
		}
		return flag == 1;
	}

	private static Object visit(ScriptContext ctx, String[] names, Object[] lists, Object body) {
		Iterator<?>[] its = createIterator(lists);
		Object value = null;
		// If one iterator runs out first, hasNext throws, e.g. lists of 3 and 2 elements run the
		// body twice and then fail.
		while (hasNext(its)) {
			Object[] elements = next(its);
			setContext(ctx, names, elements);
			// Only the last body result is kept, and with no elements it stays null.
			value = Util.eval(ctx, body);
			// Checked after each body run, so a stop takes effect before the next elements are
			// bound.
			if (For.stop(ctx)) {
				break;
			}
		}
		return value;
	}

	private static Object[] next(Iterator<?>[] its) {
		Object[] elements = new Object[its.length];
		for (int i = 0; i < its.length; i++) {
			elements[i] = its[i].next();
		}
		return elements;
	}

	private static boolean hasNext(Iterator<?>[] its) {
		int flag = -1;
		for (Iterator<?> iter : its) {
			if (flag == -1) {
				flag = iter.hasNext() ? 1 : 0;
			} else if (flag != (iter.hasNext() ? 1 : 0)) {
				throw new IllegalArgumentException(
						ResManager.loadKDString("枚举成员个数不匹配！", "Visit_2", "isc-iscb-util"));
			}
		}
		return flag == 1;
	}

	private static Iterator<?>[] createIterator(Object[] lists) {
		Iterator<?>[] its = new Iterator<?>[lists.length];
		for (int i = 0; i < its.length; i++) {
			its[i] = createIterator(lists[i]);
		}
		return its;
	}

	private static void setContext(ScriptContext ctx, String[] names, Object[] values) {
		for (int i = 0; i < names.length; i++) {
			Util.set(ctx, names[i], values[i]);
		}
	}

	private static Object[] getContext(ScriptContext ctx, String[] names) {
		Object[] bak = new Object[names.length];
		for (int i = 0; i < bak.length; i++) {
			bak[i] = Util.get(ctx, names[i]);
		}
		return bak;
	}

	private static Object[] getLists(ScriptContext ctx, ListConstructor stub) {
		Object[] lists = new Object[stub.length()];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = Util.eval(ctx, stub.get(i));
		}
		return lists;
	}

	private static String[] getNames(ListConstructor alias) {
		String[] names = new String[alias.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = alias.get(i).toString();
		}
		return names;
	}

	/**
	 * An Iterator is used as given and is consumed, while arrays, maps and other non-Iterable
	 * values are rejected with their class name.
	 */
	private static Iterator<?> createIterator(Object set) {
		if (set instanceof Iterable<?>) {
			return ((Iterable<?>) set).iterator();
		} else if (set instanceof Iterator<?>) {
			return (Iterator<?>) set;
		} else {
			throw new IllegalArgumentException(set.getClass().getName());
		}
	}

}
