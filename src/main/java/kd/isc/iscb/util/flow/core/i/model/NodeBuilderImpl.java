/*
 * Turns each builder call into a change of the wrapped NodeImpl. Many calls add a pattern object;
 * others set the application, callback, synchronizer or the start and end flags, or insert
 * commands into a label-sorted program. The builder holds nothing but the node, and children()
 * wraps each child in a fresh builder.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.List;

import kd.isc.iscb.util.flow.core.Event;
import kd.isc.iscb.util.flow.core.Node;
import kd.isc.iscb.util.flow.core.NodeBuilder;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.RunListeners;
import kd.isc.iscb.util.flow.core.i.c.composite.StartSubNodes4EXA;
import kd.isc.iscb.util.flow.core.i.pattern.AndMerge;
import kd.isc.iscb.util.flow.core.i.pattern.Business;
import kd.isc.iscb.util.flow.core.i.pattern.CancelChildren;
import kd.isc.iscb.util.flow.core.i.pattern.ChildrenMultiInstance;
import kd.isc.iscb.util.flow.core.i.pattern.ExecuteInAdvance;
import kd.isc.iscb.util.flow.core.i.pattern.ExitExclusive;
import kd.isc.iscb.util.flow.core.i.pattern.SmartMerge;
import kd.isc.iscb.util.flow.core.i.pattern.Split;
import kd.isc.iscb.util.flow.core.i.pattern.SubFlow;
import kd.isc.iscb.util.flow.core.i.pattern.XorMerge;
import kd.isc.iscb.util.flow.core.plugin.Application;
import kd.isc.iscb.util.flow.core.plugin.Callback;
import kd.isc.iscb.util.flow.core.plugin.Condition;
import kd.isc.iscb.util.flow.core.plugin.Listener;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;

/**
 * Configures a NodeImpl before its flow is solidified, for example
 * {@code new NodeBuilderImpl(new NodeImpl(flow.getRoot(), "n1", "N1")).biz(app)}.
 */
public final class NodeBuilderImpl implements NodeBuilder {
	private NodeImpl node;

	public NodeBuilderImpl(NodeImpl node) {
		this.node = node;
	}

	@Override
	public void biz(Application app) {
		// The same as biz(app, callback) with no callback, so the flow is not marked as having
		// async nodes.
		biz(app, null);
	}

	@Override
	public void biz(Application app, Callback callback) {
		node.addPattern(Business.PATTERN);
		node.setApplication(app);
		node.setCallback(callback);
		// A callback makes the business asynchronous, so the flag is set on the flow, not just on
		// this node; nothing here clears it.
		if (callback != null) {
			node.getFlow().setHasAsyncNodes();
		}
	}

	@Override
	public void setSynchronizer(NodeExecutionSync sync) {
		// Adapter commands such as Begin and Ready call this synchronizer. Because the parameter
		// type is NodeExecutionSync, the casts in Ready, Started and LeapOver hold for nodes set
		// up this way.
		node.setSynchronizer(sync);
	}

	@Override
	public void andSplit() {
		node.addPattern(Split.AND);
	}

	@Override
	public void andMerge() {
		node.addPattern(AndMerge.PATTERN);
	}

	@Override
	public void multiChoice() {
		node.addPattern(Split.MULTI_CHOICE);
	}

	@Override
	public boolean exists(Pattern pattern) {
		return node.exists(pattern);
	}

	@Override
	public void smartMerge() {
		node.addPattern(SmartMerge.PATTERN);
	}

	@Override
	public void xorMerge() {
		node.addPattern(XorMerge.PATTERN);
	}

	@Override
	public void exaMerge() {
		// Marks this node as execute-in-advance, while its start command goes into the parent
		// block's program rather than this node's.
		node.addPattern(ExecuteInAdvance.PATTERN);
		// Nothing else starts the EXA children along with their block.
		node.getParent().insert(StartSubNodes4EXA.CMD);
	}

	@Override
	public void childrenMultiInstance(String source, String[] inputs, String[] outputs) {
		node.addPattern(new ChildrenMultiInstance(node, source, inputs, outputs));
	}

	/**
	 * The same as the overload above, with an extra target handed to ChildrenMultiInstance.
	 */
	@Override
	public void childrenMultiInstance(String source, String target, String[] inputs, String[] outputs) {
		node.addPattern(new ChildrenMultiInstance(node, source, target, inputs, outputs));
	}

	@Override
	public void deferredChoice() {
		node.addPattern(Split.DEFERRED_CHOICE);
	}

	/**
	 * The names are those of the variables whose change cancels the children.
	 */
	@Override
	public void cancelChildren(Condition condition, String... children) {
		node.addPattern(new CancelChildren(condition, children));
	}

	@Override
	public void exitExclusive() {
		node.addPattern(ExitExclusive.PATTERN);
	}

	/**
	 * Listeners of one event share one command and run in the order they were added.
	 */
	@Override
	public void listener(Event event, Listener listener) {
		int label = RunListeners.labelOf(event);
		int i = node.seekCommand(label);
		RunListeners cmd;
		// The command at the found index is reused only when its label matches this event's
		// exactly. So two START listeners share one command at 4500000, and otherwise a new one is
		// inserted.
		if (i >= 0 && node.getCommand(i).getLabel() == label) {
			cmd = (RunListeners) node.getCommand(i);
		} else {
			cmd = new RunListeners(event);
			node.insert(cmd);
		}
		cmd.add(listener);
	}

	@Override
	public void call(SubFlowLoader loader, String[] inputs, String[] outputs) {
		node.addPattern(new SubFlow(loader, inputs, outputs));
	}

	@Override
	public void asStart() {
		// The start and end flags are plain setters; nothing here checks them against the node's
		// transitions.
		node.setStart(true);
	}

	@Override
	public void asEnd() {
		node.setEnd(true);
	}

	@Override
	public Application getApplication() {
		return node.getApplication();
	}

	@Override
	public Callback getCallback() {
		return node.getCallback();
	}

	@Override
	public Node end() {
		// Returns the wrapped node itself.
		return node;
	}

	@Override
	public boolean isEnd() {
		return node.isEnd();
	}

	@Override
	public boolean isStart() {
		return node.isStart();
	}

	@Override
	public boolean hasInComings() {
		// Each query reads the node's transition lists afresh; nothing is cached in the builder.
		return !node.getInComing().isEmpty();
	}

	@Override
	public boolean hasOutGoings() {
		return !node.getOutGoing().isEmpty();
	}

	@Override
	public int outGoingsCount() {
		return node.getOutGoing().size();
	}

	@Override
	public int inComingsCount() {
		return node.getInComing().size();
	}

	@Override
	public void insertCommand(Command command) {
		// Inserts the command into the node's label-sorted program, so the command's label decides
		// where it runs.
		node.insert(command);
	}

	@Override
	public NodeBuilder[] children() {
		// Wraps each child in a new builder, in the node's child order; a second call builds new
		// builders again.
		List<NodeImpl> list = node.getChildren();
		NodeBuilder[] builders = new NodeBuilder[list.size()];
		for (int i = 0; i < builders.length; i++) {
			builders[i] = new NodeBuilderImpl(list.get(i));
		}
		return builders;
	}
}
