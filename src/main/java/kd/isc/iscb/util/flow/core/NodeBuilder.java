/*
 * Declares the builder that configures one flow node. It sets a business Application with an
 * optional Callback, split and merge patterns, multi-instance children, deferred choice,
 * cancellation, listeners, sub-flow calls and start or end marking. It also answers structural
 * queries about incoming and outgoing counts and child builders, and end yields a Node.
 */
package kd.isc.iscb.util.flow.core;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.plugin.Application;
import kd.isc.iscb.util.flow.core.plugin.Callback;
import kd.isc.iscb.util.flow.core.plugin.Condition;
import kd.isc.iscb.util.flow.core.plugin.Listener;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;

public abstract interface NodeBuilder extends BlockBuilder {
    public abstract void biz(Application app);

    public abstract void biz(Application app, Callback callback);

    public abstract void setSynchronizer(NodeExecutionSync sync);

    public abstract void andSplit();

    public abstract void andMerge();

    public abstract void multiChoice();

    public abstract boolean exists(Pattern pattern);

    public abstract void smartMerge();

    public abstract void xorMerge();

    public abstract void exaMerge();

    /**
     * The second overload adds a target name beside the source and the input and output name
     * arrays.
     */
    public abstract void childrenMultiInstance(String source, String[] inputs, String[] outputs);

    public abstract void childrenMultiInstance(String source, String target, String[] inputs, String[] outputs);

    public abstract void deferredChoice();

    public abstract void cancelChildren(Condition condition, String... children);

    public abstract void exitExclusive();

    public abstract void listener(Event event, Listener listener);

    /**
     * Sub-flow calls take a SubFlowLoader plus input and output name arrays, the same array shape
     * childrenMultiInstance uses.
     */
    public abstract void call(SubFlowLoader loader, String[] inputs, String[] outputs);

    public abstract void asStart();

    public abstract void asEnd();

    public abstract Application getApplication();

    public abstract Callback getCallback();

    public abstract Node end();

    public abstract boolean isEnd();

    public abstract boolean isStart();

    public abstract boolean hasInComings();

    public abstract boolean hasOutGoings();

    public abstract int outGoingsCount();

    public abstract int inComingsCount();

    public abstract void insertCommand(Command command);

    public abstract NodeBuilder[] children();
}
