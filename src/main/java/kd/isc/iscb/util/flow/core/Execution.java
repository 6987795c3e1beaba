/*
 * Declares one execution inside a flow runtime, as a tree node with a parent and children, linked
 * to its ProcessElement and to prior execution, node and transition ids. Variable reads and writes
 * go by name or by Variable, next to a DataArea memory. It also carries lifecycle controls and
 * business outcome calls, and exposes the current Command and an integer position.
 */
package kd.isc.iscb.util.flow.core;

import java.util.List;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.script.context.Context;

public abstract interface Execution extends PropertyContainer, Context {
    public abstract String getId();

    public abstract ProcessElement getDefine();

    public abstract FlowRuntime getRuntime();

    public abstract Execution getParent();

    public abstract List<? extends Execution> getChildren();

    public abstract String getPriorId();

    public abstract String getPriorNodeId();

    public abstract String getTransitionId();

    /**
     * Name and Variable forms come in pairs throughout; find maps a name to its Variable.
     */
    public abstract Object get(String name);

    public abstract Object get(Variable variable);

    public abstract void reset(Variable variable);

    public abstract void reset(String name);

    public abstract void clear(Variable variable);

    public abstract void clear(String name);

    public abstract boolean set(String name, Object value);

    public abstract void set(Variable variable, Object value);

    public abstract Variable find(String name);

    public abstract DataArea getMemory();

    public abstract boolean isClosed();

    public abstract boolean isBeforePartiallyCompleted();

    public abstract boolean isStarted();

    public abstract boolean isAppStarted();

    public abstract void terminate();

    public abstract void suspend();

    public abstract void resume();

    public abstract boolean isInterrupted();

    public abstract boolean isHalted();

    public abstract void ignoreBiz();

    public abstract void completeBiz();

    public abstract void stop();

    public abstract void appFailed(Throwable error);

    public abstract Command current();

    public abstract int getIp();
}
