/*
 * Lets callers steer a running flow by execution id: adding instances to a multi-instance node,
 * setting a deferred choice, and jumping to sibling nodes. Every operation first resolves the id
 * through the runtime and fails on an unknown id. A jump checks every target first, then queues
 * one new execution per target in the source's parent execution and data area, and finally
 * terminates the source.
 */
package kd.isc.iscb.util.flow.core.i.runtime;

import java.util.Arrays;
import java.util.List;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.EnactmentService;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.composite.StartSubNodes4MultiInst;
import kd.isc.iscb.util.flow.core.i.c.trans.LazyChoice;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;

public class EnactmentServiceImpl implements EnactmentService {
	private RuntimeImpl runtime;

	EnactmentServiceImpl(RuntimeImpl runtime) {
		this.runtime = runtime;
	}

	@Override
	public void appendChildrenInstances(String execution, Object... values) {
		ExecutionImpl e = getExecution(execution);
		int index = e.getDefine().seekCommand(10000000);
		// Only the command found by seekCommand is examined; if it isn't a
		// StartSubNodes4MultiInst, an IscBizException is raised.
		Command cmd = e.getDefine().getCommand(index);
		List<Object> array = Arrays.asList(values);
		if (cmd instanceof StartSubNodes4MultiInst) {
			((StartSubNodes4MultiInst) cmd).createChildrenAsMultiInst(e, array);
			return;
		}
		throw new IscBizException(new StringBuilder().append("(").append(e).append(") doesn't support multi-instance pattern!").toString());
	}

	private ExecutionImpl getExecution(String execution) {
		ExecutionImpl e = runtime.getExecution(execution);
		if (e == null) {
			throw new IscBizException("Execution (" + execution + ") doesn't exist!");
		}
		return e;
	}

	@Override
	public void setDeferredChoice(String execution, String... transitIds) {
		ExecutionImpl e = getExecution(execution);
		LazyChoice.setDeferredChoice(e, transitIds);
	}

	@Override
	public void jumpTo(String execution, String... nodes) {
		ExecutionImpl from = getExecution(execution);
		// All targets are checked before any execution is created, so a bad target leaves nothing
		// queued and the source still running.
		NodeImpl[] targets = checkNodes(from, nodes);
		createExecutions(from, targets);
		from.terminate();
	}

	private void createExecutions(ExecutionImpl from, NodeImpl[] targets) {
		ExecutionImpl parent = from.getParent();
		DataAreaImpl mem = from.getMemory();
		for (NodeImpl tar : targets) {
			ExecutionImpl next = new ExecutionImpl(parent, tar, mem);
			// Each new execution records the source execution's id and the source node's id as its
			// prior step.
			next.setPrior(from.getId(), from.getDefine().getId(), null);
			runtime.push(next);
		}
	}

	private NodeImpl[] checkNodes(ExecutionImpl from, String... nodes) {
		NodeImpl src = (NodeImpl) from.getDefine();
		// Jump rules: the source node must have a parent block, its execution must have been
		// started by that block's execution, and every target must sit directly in the same block.
		if (src.getParent() == null) {
			throw new IscBizException("Can't jump from root node!");
		}
		if (from.getParent().getDefine() != src.getParent()) {
			throw new IscBizException(new StringBuilder().append("(").append(from).append(") wasn't started in its parent node!").toString());
		}
		FlowImpl flow = src.getFlow();
		NodeImpl[] targets = new NodeImpl[nodes.length];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = flow.getNode(nodes[i]);
			if (src.getParent() != targets[i].getParent()) {
				throw new IscBizException(new StringBuilder().append("(").append(src).append(") and (").append(targets[i]).append(") don't exist in the same block!").toString());
			}
		}
		return targets;
	}

}
