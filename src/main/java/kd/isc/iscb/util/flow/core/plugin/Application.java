package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.VariableScope;

/**
 * The business a node runs. compile is called once when the flow is solidified, invoke each time
 * the node runs its business.
 */
public abstract interface Application {
	public abstract void compile(VariableScope scope);

	public abstract void invoke(Execution execution);
}
