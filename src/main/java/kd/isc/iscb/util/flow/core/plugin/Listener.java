package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;

/**
 * Runs at a node event.
 */
public abstract interface Listener {
	public abstract void execute(Execution execution);
}
