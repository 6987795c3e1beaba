/*
 * Evaluates a condition-list switch. Each key is tested as a condition in list order, and the
 * value paired with the first true one is evaluated and returned.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import java.util.List;

import javax.script.ScriptContext;

import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;

final class Case2Evaluator extends DebuggableSwitch implements Evaluator {
	Case2Evaluator(List<Pair<Object, Object>> items, int line) {
		super(items, line);
	}

	@Override
	public Object eval(ScriptContext context) {
		for (Pair<Object, Object> item : super.getItems(context)) {
			Object condition = Util.eval(context, item.getKey());
			if (Util.objectToBoolean(condition)) {
				return Util.eval(context, item.getValue());
			}
		}
		// No condition was true, which includes an empty list, so the switch yields null.
		return null;
	}
}
