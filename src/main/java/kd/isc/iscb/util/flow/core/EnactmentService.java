package kd.isc.iscb.util.flow.core;

/**
 * Operations on a running flow, each addressing an execution by id.
 */
public abstract interface EnactmentService {
    public abstract void appendChildrenInstances(String execution, Object... values);

    public abstract void setDeferredChoice(String execution, String... transitIds);

    public abstract void jumpTo(String execution, String... nodes);
}
