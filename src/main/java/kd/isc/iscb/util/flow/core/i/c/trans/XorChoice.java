package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.Collections;
import java.util.List;

import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.Condition;

/**
 * Exclusive choice: follows the first NORMAL exit, in the order the exits were added, whose
 * condition holds. An exit without a condition always holds.
 */
public class XorChoice extends AbstractTransit {
	private NodeImpl node;

	public XorChoice(NodeImpl node) {
		super(20000000);
		this.node = node;
	}

	@Override
	List<TransitionImpl> findNext(ExecutionImpl e) {
		for (TransitionImpl t : node.getOutGoing()) {
			if (t.getType() == Transition.Type.NORMAL && holds(t, e)) {
				return Collections.singletonList(t);
			}
		}
		return null;
	}

	static boolean holds(TransitionImpl t, ExecutionImpl e) {
		Condition c = t.getCondition();
		return c == null || c.test(e);
	}
}
