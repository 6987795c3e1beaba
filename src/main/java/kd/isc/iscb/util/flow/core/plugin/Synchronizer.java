package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.ProcessElement;

/**
 * Mirrors the life of a node's executions into an outside system. newId may return null to keep
 * the runtime's own id.
 */
public abstract interface Synchronizer {
	public abstract String newId(ProcessElement define, FlowRuntime runtime);

	public abstract void begin(Execution execution);

	public abstract void complete(Execution execution);

	public abstract void fail(Execution execution);

	public abstract void terminate(Execution execution);

	public abstract void suspend(Execution execution);

	public abstract void resume(Execution execution);
}
