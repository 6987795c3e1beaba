package kd.isc.iscb.util.flow.core.i.c.merge;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * AND merge dispatch: a branch arriving while another execution of the node waits at its Join is
 * folded into that execution, which records the branch's transition.
 * 
 * @see Join
 */
public class Dispatch4Join extends Dispatch4Sync {
	public static final Command CMD = new Dispatch4Join();

	private static final String EXECUTED = "EXECUTED_PRIOR_TRANSITIONS";

	private Dispatch4Join() {
		super();
	}

	@Override
	protected void signalNotClosed(ExecutionImpl e, ExecutionImpl other) {
		// Read before super replaces other's entry transition, so both transitions are kept.
		Set<String> executed = getExecutedPriorTransitions(other);
		if (e.getTransitionId() != null) {
			executed.add(e.getTransitionId());
		}
		super.signalNotClosed(e, other);
	}

	/**
	 * The transitions that have reached this execution so far, its own entry transition included.
	 * Kept as a property, so it survives a save and restore.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getExecutedPriorTransitions(ExecutionImpl e) {
		Set<String> executed = (Set<String>) e.getProperty(EXECUTED);
		if (executed == null) {
			executed = new LinkedHashSet<String>();
			e.setProperty(EXECUTED, executed);
		}
		if (e.getTransitionId() != null) {
			executed.add(e.getTransitionId());
		}
		return executed;
	}
}
