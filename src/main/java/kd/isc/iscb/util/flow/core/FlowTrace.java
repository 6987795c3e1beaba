/*
 * Hooks called as executions begin and end, and once the flow ends.
 */
package kd.isc.iscb.util.flow.core;

public abstract interface FlowTrace {
    public abstract void begin(Execution execution);

    public abstract boolean end(Execution execution, boolean success);

    public abstract void endFlow();
}
