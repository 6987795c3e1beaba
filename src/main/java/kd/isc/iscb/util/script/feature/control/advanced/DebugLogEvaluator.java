/*
 * Carries out a "#debug expr" logging statement. At run time it takes the current program and the
 * DebugCoordinator. Only when the coordinator's logger is on does it evaluate the body, report the
 * value with this line number, and return it.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import javax.script.ScriptContext;

import kd.isc.iscb.util.debugger.DebugCoordinator;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.parser.Program;

final class DebugLogEvaluator extends DebuggableContainer implements Evaluator {

	DebugLogEvaluator(Object body, int line) {
		super(body, line);
	}

	@Override
	public Object eval(ScriptContext ctx) {
		LifeScriptContext lctx = (LifeScriptContext) ctx;
		Program program = lctx.getProgram();
		// With no program attached, nothing is evaluated or logged.
		if (program == null)
			return null;

		Object body = super.getBody(ctx);

		// The coordinator is looked up again on each evaluation rather than kept in a field.
		DebugCoordinator debugCoordinator = DebugCoordinator.REF.get();
		if (debugCoordinator.isLoggerEnabled()) {
			Object value = Util.eval(ctx, body);
			debugCoordinator.info(program, super.line(), value);
			return value;
		} else {
			return null;
		}

	}

	@Override
	public String toString() {
		return new StringBuilder("#debug ").append(super.directGetBody()).toString();
	}
}
