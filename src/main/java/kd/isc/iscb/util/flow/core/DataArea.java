/*
 * Declares one node in a tree of data areas tied to a runtime and flow, with values read by
 * Variable or by integer index.
 */
package kd.isc.iscb.util.flow.core;

import java.util.List;

public abstract interface DataArea extends PropertyContainer {
    public abstract String getId();

    public abstract DataArea getParent();

    public abstract List<? extends DataArea> getChildren();

    public abstract FlowRuntime getRuntime();

    public abstract Object getAt(Variable variable);

    public abstract Object getAt(int index);

    public abstract Flow getFlow();
}
