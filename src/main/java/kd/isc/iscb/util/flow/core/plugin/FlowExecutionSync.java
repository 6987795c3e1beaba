package kd.isc.iscb.util.flow.core.plugin;

/**
 * Synchronizer of a top-level flow's root.
 */
public abstract interface FlowExecutionSync extends Synchronizer {
}
