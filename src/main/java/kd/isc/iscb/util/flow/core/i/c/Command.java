package kd.isc.iscb.util.flow.core.i.c;

import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * One step of a node's or variable's program, kept sorted by label. invoke returns 0 to stop and
 * wait, 1 to go on with the next command, or a label to go to.
 */
public abstract class Command {
	private final int label;

	protected Command(int label) {
		this.label = label;
	}

	public final int getLabel() {
		return label;
	}

	public abstract int invoke(ExecutionImpl e);

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
