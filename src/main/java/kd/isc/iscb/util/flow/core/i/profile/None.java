/*
 * A no-op flow trace shared through the single INS instance: every callback does nothing, and end
 * always returns false, so it never interrupts a run.
 */
package kd.isc.iscb.util.flow.core.i.profile;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.FlowTrace;

public class None implements FlowTrace {
	public static final None INS = new None();

	@Override
	public void endFlow() {
	}

	@Override
	public void begin(Execution e) {
	}

	@Override
	public boolean end(Execution e, boolean success) {
		return false;
	}
}
