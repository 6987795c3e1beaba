package kd.isc.iscb.util.flow.core;

import kd.isc.iscb.util.flow.core.i.arithmetic.Graph;

/**
 * A node of the flow tree; the root has no parent.
 */
public abstract interface Node extends VariableScope {
    public abstract Node getParent();

    public abstract Graph getGraph();
}
