package kd.isc.iscb.util.flow.core.i.model;

/**
 * Where a node's new executions join the run queue: FIRST runs them next, LAST after everything
 * already queued.
 */
public enum QueueMode {
	FIRST, LAST;
}
