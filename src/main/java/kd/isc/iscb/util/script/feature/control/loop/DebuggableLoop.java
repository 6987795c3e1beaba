/*
 * Base for loops whose condition and body are each wrapped in a DebugTrap bound to the loop's
 * source line. Subclasses read both parts through getCondition and getBody, and breakpoint calls
 * reach both traps.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.feature.control.advanced.DebugTrap;
import kd.isc.iscb.util.script.feature.control.advanced.Debuggable;

public abstract class DebuggableLoop implements Debuggable {

	private final DebugTrap condition;
	private final DebugTrap body;

	protected DebuggableLoop(Object condition, Object body, int line) {
		this.condition = new DebugTrap(condition, line);
		this.body = new DebugTrap(body, line);
	}

	protected final Object getCondition(ScriptContext ctx) {
		return condition.get(ctx);
	}

	protected final Object getBody(ScriptContext ctx) {
		return body.get(ctx);
	}

	@Override
	public final boolean attachBreakpoint(int line) {
		// Short-circuits, so if the condition accepts the breakpoint the body's attachBreakpoint
		// is never called.
		if (condition.attachBreakpoint(line) || body.attachBreakpoint(line)) {
			return true;
		}
		return false;
	}

	@Override
	public final void detachBreakpoint(int line) {
		// Unlike attach, detach and collect always visit both traps, so neither part is skipped.
		body.detachBreakpoint(line);
		condition.detachBreakpoint(line);
	}

	@Override
	public final void collectBreakpoints(Set<Integer> breakpoints) {
		body.collectBreakpoints(breakpoints);
		condition.collectBreakpoints(breakpoints);
	}

}
