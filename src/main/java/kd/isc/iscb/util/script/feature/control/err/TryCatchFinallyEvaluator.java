/*
 * Runs a try body, hands any Exception to the catch part, and always runs the finally part; each
 * part is held in a DebugTrap with no line. The analyzer supplies null for absent parts: a null
 * catch rethrows through D.e, and a null finally is skipped.
 */
package kd.isc.iscb.util.script.feature.control.err;

import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.OutOfMemoryException;
import kd.isc.iscb.util.except.UneatableException;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.feature.control.advanced.DebugTrap;
import kd.isc.iscb.util.script.feature.control.advanced.Debuggable;

public class TryCatchFinallyEvaluator implements Evaluator, Debuggable {
	private DebugTrap _tryPart;
	private DebugTrap _catchPart;
	private DebugTrap _finallyPart;

	public TryCatchFinallyEvaluator(Object tryPart, CatchEvaluator catchPart, Object finallyPart) {
		_tryPart = new DebugTrap(tryPart, -1);
		_catchPart = new DebugTrap(catchPart, -1);
		_finallyPart = new DebugTrap(finallyPart, -1);
	}

	@Override
	public Object eval(ScriptContext context) {
		// Only Exception is caught, so an Error skips the catch part but still runs the finally
		// part.
		try {
			// The try value is the result when nothing is thrown; otherwise the catch part returns
			// its own body's value. An exception from the finally part replaces either outcome, as
			// Java's finally does.
			return Util.eval(context, _tryPart.get(context));
		} catch (Exception e) {
			// 对于非常严重的错误，不允许脚本捕获: the catch body does not run for them
			if (e instanceof UneatableException) {
				throw (UneatableException) e;
			} else if (e instanceof OutOfMemoryException) {
				throw (OutOfMemoryException) e;
			} else {
				return evalCatch(context, e);
			}
		} finally {
			evalFinally(context);
		}
	}

	private void evalFinally(ScriptContext context) {
		Object finallyPart = _finallyPart.get(context);
		if (finallyPart != null) {
			Util.eval(context, finallyPart);
		}
	}

	private Object evalCatch(ScriptContext context, Exception e) {
		CatchEvaluator catchPart = (CatchEvaluator) _catchPart.get(context);
		if (catchPart != null) {
			return catchPart.eval(context, e);
		} else {
			// With no catch part, the exception is rethrown through D.e after the finally part has
			// run.
			throw D.e(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("try{\r\n");
		// The try body is printed from its raw element; catch and finally are printed through
		// their traps.
		sb.append(_tryPart.directGetElement());
		sb.append("\r\n}");

		if (_catchPart.directGetElement() != null) {
			sb.append("catch{\r\n").append(_catchPart).append("\r\n}");
		}

		if (_finallyPart.directGetElement() != null) {
			sb.append("finally{\r\n").append(_finallyPart).append("\r\n}");
		}

		return sb.toString();
	}

	@Override
	public boolean attachBreakpoint(int line) {
		if (_tryPart.attachBreakpoint(line) || _catchPart.attachBreakpoint(line)
				|| _finallyPart.attachBreakpoint(line)) {
			return true;
		}
		return false;
	}

	@Override
	public void detachBreakpoint(int line) {
		_tryPart.detachBreakpoint(line);
		_catchPart.detachBreakpoint(line);
		_finallyPart.detachBreakpoint(line);
	}

	@Override
	public void collectBreakpoints(Set<Integer> breakpoints) {
		_tryPart.collectBreakpoints(breakpoints);
		_catchPart.collectBreakpoints(breakpoints);
		_finallyPart.collectBreakpoints(breakpoints);
	}
}
