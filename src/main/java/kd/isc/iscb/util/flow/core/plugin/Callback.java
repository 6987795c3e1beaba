package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.VariableScope;

/**
 * Receives the result of an asynchronous business; inject returns false to refuse it.
 */
public abstract interface Callback {
	public abstract void compile(VariableScope scope);

	public abstract boolean inject(Execution execution, Object params);
}
