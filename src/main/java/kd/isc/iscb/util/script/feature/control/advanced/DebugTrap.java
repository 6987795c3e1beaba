/*
 * Wraps one element in a breakpoint slot tied to a source line. Breakpoint calls go down through
 * nested Debuggable elements: attach stops at the first match, detach reaches every level, and
 * collect gathers each enabled line. When the slot is enabled and the debugger is on, get first
 * passes the context, the line and all breakpoints of the program to the DebugCoordinator, then
 * returns the element.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.debugger.DebugCoordinator;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.parser.Program;

public final class DebugTrap {

	private final DebugCoordinator debugCoordinator;
	private final int _line;
	private boolean enabled;

	private final Object e;

	public DebugTrap(Object e, int line) {
		this.e = e;
		this._line = line;
		this.debugCoordinator = DebugCoordinator.REF.get();
	}

	public final Object get(ScriptContext ctx) {

		// The enabled flag is set only by attachBreakpoint or detachBreakpoint, never by the
		// coordinator itself.
		if (enabled && debugCoordinator.isDebuggerEnabled()) {
			handleBreakpoint(ctx);
		}
		return e;
	}

	final void handleBreakpoint(ScriptContext ctx) {
		// The context must be a LifeScriptContext or the cast fails. With no program there is
		// nothing to report, so the pause is skipped.
		LifeScriptContext xctx = (LifeScriptContext) ctx;
		Program p = xctx.getProgram();
		if (p != null) {
			Set<Integer> breakpoints = p.collectBreakpoints();
			debugCoordinator.handleBreakpoint(xctx, _line, breakpoints);
		}
	}

	public Object directGetElement() {
		return this.e;
	}

	/**
	 * Returns true when this line or some nested element took the breakpoint. On a match here it
	 * does not search further down.
	 */
	public boolean attachBreakpoint(int line) {
		if (this._line == line) {
			this.enabled = true;
			return true;
		} else if (e instanceof Debuggable) {
			return ((Debuggable) e).attachBreakpoint(line);
		}
		return false;
	}

	/**
	 * Unlike attach, this always forwards to the nested element, so one call clears the line at
	 * every level.
	 */
	public void detachBreakpoint(int line) {
		if (this._line == line) {
			this.enabled = false;
		}
		if (e instanceof Debuggable) {
			((Debuggable) e).detachBreakpoint(line);
		}
	}

	public void collectBreakpoints(Set<Integer> breakpoints) {
		if (enabled)
			breakpoints.add(_line);
		if (e instanceof Debuggable) { // jscpd:ignore-line
			((Debuggable) e).collectBreakpoints(breakpoints);
		}
	}

	@Override
	public String toString() {
		return e == null ? "null" : e.toString();
	}

	public int line() {
		return this._line;
	}
}
