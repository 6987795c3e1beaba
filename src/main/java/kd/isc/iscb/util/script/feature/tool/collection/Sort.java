/*
 * Sorts the elements of the first argument into a new list and leaves the input's order as it was.
 * getValues collects the values, sortArray orders them with a comparator that wraps a script
 * function, and assembleResult maps them through an optional value getter. The shared INS instance
 * holds no state, and getComparer is public so other functions can wrap a script comparison the
 * same way.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.op.compare.Equals;
import kd.isc.iscb.util.script.feature.op.compare.Less;

public class Sort implements NativeFunction {

	public static final Sort INS = new Sort();

	private Sort() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "sort";
	}

	@Override
	public List<Object> call(ScriptContext ctx, Object[] args) {
		// 1.获取值并放入List
		ArrayList<Object> result = new ArrayList<>();
		// result and buffer hold the same elements; result fixes the output size so assembleResult
		// can use set.
		Object[] buffer = getValues(args, result);

		// 2.执行排序
		sortArray(ctx, args, buffer);

		// 3.装配结果并返回
		assembleResult(ctx, args, result, buffer);

		return result;
	}

	private void assembleResult(ScriptContext ctx, Object[] args, ArrayList<Object> result, Object[] buffer) {
		// The third argument, when given, maps each sorted element, e.g. a field getter turns
		// sorted records into sorted field values.
		NativeFunction valueGetter = Util.getValueGetter(args, 2);
		Object[] params = new Object[1];
		for (int i = 0; i < buffer.length; i++) {
			params[0] = buffer[i];
			Object value = valueGetter.call(ctx, params);
			result.set(i, value);
		}
	}

	@SuppressWarnings("unchecked")
	private void sortArray(ScriptContext ctx, Object[] args, Object[] buffer) {
		Comparator comparator = getComparator(ctx, args);
		// Arrays.sort on objects is stable, so elements the comparator calls equal keep their
		// input order.
		Arrays.sort(buffer, comparator);
	}

	private Object[] getValues(Object[] args, ArrayList<Object> result) {
		Iterator<?> it = Util.getIterator(args[0]);
		while (it.hasNext())
			result.add(it.next());
		return result.toArray();
	}

	private Comparator getComparator(ScriptContext ctx, Object[] args) {
		NativeFunction comparer;
		// Without a second argument the script Less operator orders ascending; otherwise args[1]
		// must be a function.
		if (args.length == 1)
			comparer = Less.INS;
		else
			comparer = (NativeFunction) args[1];
		return getComparer(ctx, comparer);
	}

	public static Comparator getComparer(ScriptContext ctx, NativeFunction comparer) {
		return new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				Object[] params = { a, b };
				// Equal values return 0 before the comparer runs, so the comparer only decides
				// unequal pairs.
				if (Equals.INS.call(ctx, params))
					return 0;
				Object val = comparer.call(ctx, params);
				// A boolean means "a comes first": true gives -1, false gives 1, and an Integer is
				// used directly. e.g. with Less, compare(3, 1) yields false, so 3 sorts after 1
				// and [3, 1, 2] becomes [1, 2, 3].
				if (val instanceof Boolean)
					return (Boolean) val == true ? -1 : 1;
				else if (val instanceof Integer)
					return (Integer) val;
				else {
					String message;
					if (val == null)
						message = ResManager.loadKDString("比较返回结果为NULL。", "Sort_1", "isc-iscb-util");
					else
						message = String.format(ResManager.loadKDString("比较返回结果(%1$s)是%2$s; 要求是整数或布尔值。", "Sort_6", "isc-iscb-util"),
								val, val.getClass().getSimpleName());
					throw new UnsupportedOperationException(message);
				}
			}
		};
	}

}
