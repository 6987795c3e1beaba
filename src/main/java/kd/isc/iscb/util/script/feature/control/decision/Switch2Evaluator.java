/*
 * Value switch. The target is evaluated once, then each label in order. The first label equal to
 * the target under Equals.equals, or the DEFAULT marker, selects its branch, which is evaluated
 * and returned; if none matches, the result is null.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import java.util.List;

import javax.script.ScriptContext;

import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.feature.op.compare.Equals;

final class Switch2Evaluator extends DebuggableSwitch implements Evaluator {
	private final Object target;

	Switch2Evaluator(Object target, List<Pair<Object, Object>> items, int line) {
		super(items, line);
		this.target = target;
	}

	@Override
	public Object eval(ScriptContext context) {
		List<Pair<Object, Object>> items = super.getItems(context);
		Object value = Util.eval(context, target);

		for (Pair<Object, Object> item : items) {
			Object label = Util.eval(context, item.getKey());
			// DEFAULT matches wherever it sits. With target 2 and labels 1, DEFAULT, 2, the
			// DEFAULT branch runs.
			if (Equals.equals(value, label) || label == Analyzer.DEFAULT) {
				return Util.eval(context, item.getValue());
			}
		}
		return null;
	}
}
