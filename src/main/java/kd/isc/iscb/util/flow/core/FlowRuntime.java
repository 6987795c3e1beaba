/*
 * Declares one running instance of a Flow. Its lifecycle is reported through State, and it takes
 * input by prepare and execute, plus signals, injections and resume. It owns a root Execution and
 * root DataArea, exposes errors and output, and serializes to a JSON map. Tracing goes through a
 * FlowTrace.
 */
package kd.isc.iscb.util.flow.core;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.script.context.Context;

public abstract interface FlowRuntime extends PropertyContainer, Context {
    /**
     * Lifecycle stages, reported by getState next to the boolean queries such as isClosed,
     * isSuspended and isTerminated.
     */
    public static enum State {
        Created, Running, Waiting, Suspended, Closed, Terminated;
    }

    public abstract State getState();

    public abstract String getId();

    public abstract Flow getFlow();

    public abstract boolean isClosed();

    public abstract boolean isInterrupted();

    public abstract boolean isStarted();

    public abstract boolean isRunning();

    public abstract boolean set(String name, Object value);

    public abstract void execute(Object... args);

    public abstract void prepare(Object[] args);

    public abstract void signal(String name);

    public abstract boolean prepare(String name, Object value);

    public abstract boolean inject(String name, Object value);

    public abstract void resume();

    public abstract List<?> getOutput();

    public abstract Execution getExecution(String id);

    /**
     * Profile accessors are deprecated next to setFlowTrace; Profile.getTrace turns a profile into
     * a FlowTrace for a given runtime.
     */
    @Deprecated
    public abstract void setProfile(Profile profile);

    @Deprecated
    public abstract Profile getProfile();

    public abstract void setFlowTrace(FlowTrace trace);

    public abstract FlowTrace getFlowTrace();

    public abstract int getCounter();

    public abstract boolean isSuspended();

    public abstract boolean isTerminated();

    public abstract void terminate();

    public abstract void suspend();

    public abstract void failed();

    public abstract EnactmentService getService();

    public abstract Execution getRootExecution();

    public abstract Map<String, Object> toJson();

    public abstract Throwable getError();

    public abstract Execution getNext();

    public abstract Execution getLastExecution();

    public abstract List<Execution> findExecution(Node node);

    public abstract void setLoggerLevel(Logger.Level level);

    public abstract Logger.Level getLoggerLevel();

    public abstract boolean queueIsEmpty();

    public abstract void setStartup(String... nodes);

    public abstract DataArea getRootMemory();
}
