/*
 * Runtime node for an if statement with an optional else. The condition and both bodies are each
 * wrapped in a DebugTrap, and only the condition trap carries the source line. IfElseAnalyzer
 * attaches the else body later through set.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.feature.control.advanced.DebugTrap;
import kd.isc.iscb.util.script.feature.control.advanced.Debuggable;

final class Decision implements Evaluator, Debuggable {
	private DebugTrap _condition;
	private DebugTrap _trueBody;
	private DebugTrap _falseBody;

	Decision(Object condition, Object trueBody, int line) {
		_condition = new DebugTrap(condition, line);
		_trueBody = new DebugTrap(trueBody, -1);
		// Without an else, the false-body trap holds null until set replaces it.
		_falseBody = new DebugTrap(null, -1);
	}

	/**
	 * Replaces the false-body trap and returns this, so the call can be used inline.
	 */
	Decision set(Object falseBody) {
		_falseBody = new DebugTrap(falseBody, -1);
		return this;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("if(").append(_condition).append("){\r\n\t").append(_trueBody).append("\r\n}");
		if (_falseBody.directGetElement() != null) {
			sb.append("else{\r\n\t").append(_falseBody).append("\r\n}");
		}
		return sb.toString();
	}

	@Override
	public Object eval(ScriptContext context) {
		// Util.test decides truth from the condition trap's value. Only the chosen body trap is
		// fetched and evaluated, and its result is the value of the whole statement.
		boolean pass = Util.test(_condition.get(context), context);
		if (pass) {
			return Util.eval(context, _trueBody.get(context));
		} else {
			return Util.eval(context, _falseBody.get(context));
		}
	}

	@Override
	public boolean attachBreakpoint(int line) {
		if (_condition.attachBreakpoint(line) || _trueBody.attachBreakpoint(line) || _falseBody.attachBreakpoint(line)) {
			return true;
		}
		return false;
	}

	@Override
	public void detachBreakpoint(int line) {
		_condition.detachBreakpoint(line);
		_trueBody.detachBreakpoint(line);
		_falseBody.detachBreakpoint(line);
	}

	@Override
	public void collectBreakpoints(Set<Integer> breakpoints) {
		_condition.collectBreakpoints(breakpoints);
		_trueBody.collectBreakpoints(breakpoints);
		_falseBody.collectBreakpoints(breakpoints);
	}
}
