package kd.isc.iscb.util.flow.core.i.c.trans;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * In the terminate section of a block, after its children are gone: starts the target of every
 * registered COMPENSATION transition once, then waits until those compensation nodes end.
 */
public final class StartupCompensation extends Command {
	public static final Command CMD = new StartupCompensation();

	private static final String STARTED = "COMPENSATION_STARTED";

	private StartupCompensation() {
		super(34000004);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		if (e.getProperty(STARTED) == null) {
			e.setProperty(STARTED, Boolean.TRUE);
			FlowImpl flow = e.getDefine().getFlow();
			for (String id : RegisterCompensation.getCandidates(e)) {
				TransitionImpl t = flow.getTransition(id);
				ExecutionImpl c = new ExecutionImpl(e, t.getTarget(), e.getMemory());
				c.setPrior(null, t.getSource().getId(), id);
				e.getRuntime().push(c);
			}
		}
		// The last compensation node to end queues this execution again.
		return e.getChildrenCount() > 0 ? 0 : 1;
	}
}
