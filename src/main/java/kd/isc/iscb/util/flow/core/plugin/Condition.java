/*
 * A yes-or-no check: compile receives a variable scope, test answers for each execution.
 */
package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.VariableScope;

public abstract interface Condition {
	public abstract void compile(VariableScope scope);

	public abstract boolean test(Execution execution);
}
