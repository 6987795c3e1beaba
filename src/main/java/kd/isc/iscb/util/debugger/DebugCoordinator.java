/*
 * Contract through which debuggable script code logs values and reports the lines it reaches
 * against a set of breakpoints.
 */
package kd.isc.iscb.util.debugger;

import java.util.Set;

import kd.isc.iscb.util.script.misc.Const;

public interface DebugCoordinator {

	/**
	 * Default coordinator held in a Const: both enabled checks return false, and info and
	 * handleBreakpoint do nothing.
	 */
	Const<DebugCoordinator> REF = new Const<DebugCoordinator>(new DebugCoordinator() {

		@Override
		public boolean isLoggerEnabled() {
			return false;
		}

		@Override
		public boolean isDebuggerEnabled() {
			return false;
		}

		@Override
		public void info(DebuggableResource res, int line, Object value) {
		}

		@Override
		public void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints) {
		}
	});

	boolean isLoggerEnabled();

	boolean isDebuggerEnabled();

	void info(DebuggableResource resource, int line, Object value);

	void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints);

}
