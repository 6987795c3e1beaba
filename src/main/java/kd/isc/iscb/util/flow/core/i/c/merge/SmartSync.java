package kd.isc.iscb.util.flow.core.i.c.merge;

import java.util.Set;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Waits at its check point while a sibling in the same data area can still reach the node; the
 * siblings' SignalSibling queues it again when they end.
 */
public class SmartSync extends Command {
	private NodeImpl node;

	public SmartSync(NodeImpl node, CheckPoint checkPoint) {
		super(checkPoint.getCommandAddr());
		this.node = node;
	}

	@Override
	public int invoke(ExecutionImpl e) {
		// Backward edges are left out, so a loop back into the node does not hold it.
		Set<String> priors = node.getParent().getGraph().findPriors(node.getId());
		for (ExecutionImpl o : e.getParent().getChildren()) {
			// Other executions of this node are arrivals, handled by Dispatch4Sync; one not yet
			// started is waited for, so it is folded into this one.
			if (o != e && o.getMemory() == e.getMemory() && !o.isClosed()
					&& (o.getDefine() == node ? !o.isStarted() : priors.contains(o.getDefine().getId()))) {
				return 0;
			}
		}
		return 1;
	}
}
