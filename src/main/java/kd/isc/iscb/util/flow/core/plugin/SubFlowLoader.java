package kd.isc.iscb.util.flow.core.plugin;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.Flow;

/**
 * Loads the sub-flow a node calls. The execution is null when the flow is only listed, for
 * example by the debugger.
 */
public abstract interface SubFlowLoader {
	public abstract Flow getFlow(Execution execution);
}
