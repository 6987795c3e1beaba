package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Once the node's business and children are done, registers its COMPENSATION transitions on the
 * parent execution; StartupCompensation starts their targets when the parent is terminated.
 */
public final class RegisterCompensation extends Command {
	public static final Command CMD = new RegisterCompensation();

	private static final String CANDIDATES = "COMPENSATION_CANDIDATES";

	private RegisterCompensation() {
		// After the business (an ignored business skips it, 15000000) and before Complete.
		super(14500000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		ExecutionImpl p = e.getParent();
		Set<String> set = getCandidates(p);
		for (TransitionImpl t : ((NodeImpl) e.getDefine()).getOutGoing()) {
			if (t.getType() == Transition.Type.COMPENSATION) {
				set.add(t.getId());
			}
		}
		p.setProperty(CANDIDATES, set);
		return 1;
	}

	/**
	 * Ids of the COMPENSATION transitions registered on the parent, never null.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getCandidates(ExecutionImpl parent) {
		Set<String> set = (Set<String>) parent.getProperty(CANDIDATES);
		return set == null ? new LinkedHashSet<String>() : set;
	}
}
