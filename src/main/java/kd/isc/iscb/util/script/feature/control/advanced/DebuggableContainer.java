package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.Set;

import javax.script.ScriptContext;

/**
 * A node with a body at a source line. Reading the body through getBody stops first at a
 * breakpoint set on that line.
 */
public class DebuggableContainer implements Debuggable {

	private final DebugTrap trap;

	public DebuggableContainer(Object body, int line) {
		this.trap = new DebugTrap(body, line);
	}

	public Object getBody(ScriptContext ctx) {
		return trap.get(ctx);
	}

	public Object directGetBody() {
		return trap.directGetElement();
	}

	public int line() {
		return trap.line();
	}

	@Override
	public boolean attachBreakpoint(int line) {
		return trap.attachBreakpoint(line);
	}

	@Override
	public void detachBreakpoint(int line) {
		trap.detachBreakpoint(line);
	}

	@Override
	public void collectBreakpoints(Set<Integer> breakpoints) {
		trap.collectBreakpoints(breakpoints);
	}
}
