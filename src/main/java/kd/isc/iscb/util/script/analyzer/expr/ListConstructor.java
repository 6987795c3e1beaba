/*
 * Represents a bracketed list. As a value, it evaluates its items into a new ArrayList. As an
 * assignment target, it spreads one value across its items, which must then be Storers. create
 * decides from the bracket's parsed content whether to return the empty list, keep a range builder
 * or wrap the items.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.feature.control.loop.RangeConstructor;
import kd.isc.iscb.util.script.misc.Consts;
import kd.isc.iscb.util.script.parser.Program;
import kd.isc.iscb.util.script.statement.Invocation;

public final class ListConstructor implements Evaluator, Storer {
	/**
	 * Shared instance for an empty list; since it has no items, eval returns a new empty ArrayList
	 * each time.
	 */
	public static final ListConstructor EMPTY_LIST = new ListConstructor(Consts.EMPTY_OBJ_ARRAY);
	private Object[] values;

	public ListConstructor(Object[] values) {
		this.values = values;
	}

	public Object eval(ScriptContext ctx) {
		ArrayList<Object> list = new ArrayList<Object>(values.length);
		for (int i = 0; i < values.length; i++) {
			Object value = kd.isc.iscb.util.script.Util.eval(ctx, values[i]);
			list.add(value);
		}
		return list;
	}

	public int length() {
		return values.length;
	}

	public Object get(int index) {
		return values[index];
	}

	public String toString() {
		return Arrays.toString(values);
	}

	/**
	 * Accepts at most one parsed element. An Invocation that starts with an Operator and has more
	 * than one element stays a single item. Any other inner statement has each of its elements
	 * made an item, and a lone non-statement becomes a one-item list.
	 */
	static Object create(Statement smt) {
		Object[] values = smt.getElements();
		if (values.length == 0) {
			return EMPTY_LIST;
		}
		if (values.length > 1) {
			throw new IllegalArgumentException("Length is more than 1.");
		}
		if (values[0] instanceof RangeConstructor.RangeBuilder) {
			return values[0];
		}
		if (!(values[0] instanceof Statement)) {
			return new ListConstructor(values);
		}
		Statement inner = (Statement) values[0];
		if (inner instanceof Invocation && inner.length() > 1 && inner.get(0) instanceof Operator) {
			return new ListConstructor(values);
		}
		return new ListConstructor(inner.getElements());
	}

	/**
	 * Null clears every target. Collections and arrays assign by position: targets [a, b, c] with
	 * [1, 2] give a=1, b=2, c=null, and extra source elements are ignored. Maps and Contexts are
	 * looked up by each target's toString. Any other value needs exactly one target.
	 */
	public Object set(ScriptContext ctx, Object value) {
		if (value == null) {
			setNull(ctx, 0);
		} else if (value instanceof Collection) {
			setFromCollection(ctx, value);
		} else if (value.getClass().isArray()) {
			setFromArray(ctx, value);
		} else if (value instanceof Map) {
			setFromMap(ctx, (Map) value);
		} else if (value instanceof Context) {
			setFromContext(ctx, (Context) value);
		} else if (values.length == 1) {
			((Storer) values[0]).set(ctx, value);
		} else {
			throw new IscBizException("'" + value.getClass().getName() + "' doesn't support multi-assign!");
		}
		return value;
	}

	private void setFromContext(ScriptContext ctx, Context context) {
		for (int i = 0; i < values.length; i++) {
			Storer storer = (Storer) values[i];
			storer.set(ctx, context.get(storer.toString()));
		}
	}

	private void setFromMap(ScriptContext ctx, Map<?, ?> map) {
		for (int i = 0; i < values.length; i++) {
			Storer storer = (Storer) values[i];
			storer.set(ctx, map.get(storer.toString()));
		}
	}

	private void setFromArray(ScriptContext ctx, Object value) {
		int i;
		for (i = 0; (i < Array.getLength(value)) && (i < values.length); i++) {
			Object el = Array.get(value, i);
			((Storer) values[i]).set(ctx, el);
		}
		setNull(ctx, i);
	}

	/**
	 * i counts every element, so when the collection is longer than the target list, setNull
	 * starts past the end and does nothing.
	 */
	private void setFromCollection(ScriptContext ctx, Object value) {
		int i = 0;
		for (Object el : (Collection<?>) value) {
			if (i < values.length) {
				((Storer) values[i]).set(ctx, el);
			}
			i++;
		}
		setNull(ctx, i);
	}

	private void setNull(ScriptContext ctx, int start) {
		for (int i = start; i < values.length; i++) {
			((Storer) values[i]).set(ctx, null);
		}
	}

	public boolean isPredicate() {
		if (values.length != 1) {
			return false;
		}
		return Program.isPredicate(values[0]);
	}
}
