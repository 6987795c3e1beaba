/*
 * A singleton transit command whose findNext hands AbstractTransit every NORMAL outgoing
 * transition. ERROR and COMPENSATION exits are left to ErrorHandle and RegisterCompensation.
 */
package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Parallel split: follows every NORMAL exit, without testing conditions.
 */
public final class AndSplit extends AbstractTransit {
	public static final Command CMD = new AndSplit();

	private AndSplit() {
		super(20000000);
	}

	@Override
	List<TransitionImpl> findNext(ExecutionImpl e) {
		List<TransitionImpl> trans = new ArrayList<TransitionImpl>(2);
		// The order of getOutGoing is kept. A node with no NORMAL exit yields an empty list, where
		// MultiChoice would return null.
		for (TransitionImpl t : ((NodeImpl) e.getDefine()).getOutGoing()) {
			if (t.getType() == Transition.Type.NORMAL) {
				trans.add(t);
			}
		}
		return trans;
	}
}
