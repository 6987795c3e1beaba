package kd.isc.iscb.util.flow.core.i.c.trans;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * On the source of a boomerang transition, right after its transit: each execution the transit
 * started along a boomerang transition gets this node as its dynamic target, so the target comes
 * back here when it is done.
 */
public final class BoomerangTarget extends Command {
	public static final Command INS = new BoomerangTarget();

	private BoomerangTarget() {
		// Just past the transit label 20000000 and before GotoDisposing.
		super(20000001);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		String[] back = { e.getDefine().getId() };
		for (ExecutionImpl o : e.getParent().getChildren()) {
			if (e.getId().equals(o.getPriorId()) && o.getTransitionId() != null) {
				TransitionImpl t = e.getDefine().getFlow().getTransition(o.getTransitionId());
				if (t.isBoomerang()) {
					DynamicChoice.setDynamicTargets(o, back);
				}
			}
		}
		return 1;
	}
}
