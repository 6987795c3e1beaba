/*
 * Applies a list-valued aggregation to the first script argument and passes an optional second
 * argument through to the subclass. call checks the argument and hands it to doCalc. doCalc either
 * computes directly or, when the list's first element is itself a list, recurses through newList
 * to give one result per inner list. Subclasses override calc(list, param), or only calc(list)
 * when they ignore the second argument.
 */
package kd.isc.iscb.util.script.feature.tool.aggregation;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptContext;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.NativeFunction;

/**
 * 本类用作聚合函数的基类，例如 sum,count,max。您可继承本类实现自定义的聚合函数。
 */
public abstract class AbstractAggregationFunction implements NativeFunction {

	@Override
	public final String name() {
		// The script-visible name is the subclass's simple class name, so renaming a subclass
		// renames the function.
		return getClass().getSimpleName();
	}

	@Override
	public final Object call(ScriptContext ctx, Object[] args) {
		// A null first argument yields null without reaching calc.
		if (args[0] == null)
			return null;

		if (!(args[0] instanceof List))
			throw new IscBizException(args[0].getClass().getName() + " is not a List.");

		// With a single argument the subclass sees param as null.
		Object param = args.length == 1 ? null : args[1];
		List<?> list = (List<?>) args[0];
		return doCalc(list, param);
	}

	@SuppressWarnings("unchecked")
	private Object doCalc(List<?> list, Object param) {
		if (list.size() == 0)
			return calc(list, param);
		// Only the first element decides nesting: [[1,2],[3]] becomes [calc([1,2]), calc([3])],
		// and deeper nesting recurses the same way.
		if (list.get(0) instanceof List)
			return newList((List<List<?>>) list, param);
		return calc(list, param);
	}

	private Object newList(List<List<?>> list, Object param) {
		ArrayList<Object> result = new ArrayList<>(list.size());
		for (List<?> e : list) {
			result.add(doCalc(e, param));
		}
		return result;
	}

	@Override
	public final String toString() {
		return name();
	}

	/**
	 * 实现此方法，以便支持第二个参数。
	 * 
	 * @param list
	 * @param param
	 *            第二个参数
	 * @return
	 */
	protected Object calc(List<?> list, Object param) {
		// By default the second argument is ignored.
		return calc(list);
	}

	/**
	 * 实现此方法，以便支持只有 1 个参数。
	 * 
	 * @param list
	 *            参数列表
	 * @return
	 */
	protected Object calc(List<?> list) {
		throw new UnsupportedOperationException("TODO, or override calc(list,param)");
	}

}
