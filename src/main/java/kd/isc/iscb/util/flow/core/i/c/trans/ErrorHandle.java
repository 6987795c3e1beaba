package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.GotoDisposing;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Handles a failed business along the node's ERROR exits whose condition holds. The error is then
 * dropped and the node disposed; with no such exit the failure goes on to ThrowError.
 */
public final class ErrorHandle extends Command {
	private NodeImpl node;

	public ErrorHandle(NodeImpl node) {
		super(26000000);
		this.node = node;
	}

	@Override
	public int invoke(ExecutionImpl e) {
		List<TransitionImpl> trans = new ArrayList<TransitionImpl>(2);
		for (TransitionImpl t : node.getOutGoing()) {
			if (t.getType() == Transition.Type.ERROR && XorChoice.holds(t, e)) {
				trans.add(t);
			}
		}
		if (trans.isEmpty()) {
			return 1;
		}
		e.setTransientProperty("EXTERNAL_ERROR", null);
		e.clearRecovery();
		AbstractTransit.transitNext(e, trans);
		return GotoDisposing.DISPOSING;
	}
}
