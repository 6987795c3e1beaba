package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.Collections;
import java.util.List;

import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Follows the node's only NORMAL exit, provided its condition, if any, holds.
 */
public final class Sequence extends AbstractTransit {
	private NodeImpl node;

	public Sequence(NodeImpl node) {
		super(20000000);
		this.node = node;
	}

	@Override
	List<TransitionImpl> findNext(ExecutionImpl e) {
		for (TransitionImpl t : node.getOutGoing()) {
			if (t.getType() == Transition.Type.NORMAL) {
				return XorChoice.holds(t, e) ? Collections.singletonList(t) : null;
			}
		}
		return null;
	}
}
