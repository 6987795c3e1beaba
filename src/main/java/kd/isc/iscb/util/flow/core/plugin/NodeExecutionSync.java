/*
 * Adds to Synchronizer four node-level events (started, ready, leapOver, reenter), each receiving
 * the execution it concerns.
 */
package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;

/**
 * Synchronizer of a node below the root.
 */
public abstract interface NodeExecutionSync extends Synchronizer {
	public abstract void started(Execution execution);

	public abstract void ready(Execution execution);

	public abstract void leapOver(Execution execution);

	public abstract void reenter(Execution execution);
}
