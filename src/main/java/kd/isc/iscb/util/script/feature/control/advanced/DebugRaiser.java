/*
 * Raises a breakpoint for the "#debug" statement. It owns a DebugTrap with no wrapped element for
 * its own line, which it enables right away. eval checks the debugger switch first and the
 * condition second, and only when both pass does it hand control to the trap.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.debugger.DebugCoordinator;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;

final class DebugRaiser implements Debuggable, Evaluator {

	private final DebugTrap trap;
	private final Object when;
	private final DebugCoordinator debugCoordinator;

	/**
	 * Attaching the own line here marks the trap enabled, so collectBreakpoints always reports
	 * this line.
	 */
	public DebugRaiser(int line, Object when) {
		this.trap = new DebugTrap(null, line);
		this.trap.attachBreakpoint(line);
		this.when = when;
		this.debugCoordinator = DebugCoordinator.REF.get();
	}

	@Override
	public Object eval(ScriptContext ctx) {
		// Because of short-circuiting, the condition is evaluated only while the debugger is on.
		// handleBreakpoint is called directly, without checking the trap's enabled flag.
		if (debugCoordinator.isDebuggerEnabled() && Util.test(when, ctx)) {
			trap.handleBreakpoint(ctx);
		}
		return null;
	}

	@Override
	public String toString() {
		return "#debug;";
	}

	@Override
	public boolean attachBreakpoint(int line) {
		return this.trap.attachBreakpoint(line);
	}

	@Override
	public void detachBreakpoint(int line) {

	}

	@Override
	public void collectBreakpoints(Set<Integer> breakpoints) {
		trap.collectBreakpoints(breakpoints);
	}
}
