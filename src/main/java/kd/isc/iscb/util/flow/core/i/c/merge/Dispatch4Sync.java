/*
 * Merges parallel branches that reach the same node: when a branch arrives and another started,
 * unclosed branch of the same node sharing its memory exists, the arriving branch hands its prior
 * step to that one and ends; otherwise invoke returns 1 so this branch goes on by itself.
 */
package kd.isc.iscb.util.flow.core.i.c.merge;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;
import kd.isc.iscb.util.flow.core.plugin.Synchronizer;

/**
 * 并行条件的同步点
 * 
 * @see Command
 */
public class Dispatch4Sync extends Command {
	public static final Command CMD = new Dispatch4Sync();

	Dispatch4Sync() {
		super(1000000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		ExecutionImpl other = findNotClosed(e);
		if (other == null)
			return 1;
		signalNotClosed(e, other);
		return 0;
	}

	/**
	 * 触发后续结点，并结束当前节点
	 */
	protected void signalNotClosed(ExecutionImpl e, ExecutionImpl other) {
		other.setPrior(e.getPriorId(), e.getPriorNodeId(), e.getTransitionId());
		Synchronizer sync = ((NodeImpl) e.getDefine()).getSynchronizer();
		if (sync != null)
			((NodeExecutionSync) sync).reenter(other);
		e.getRuntime().pushAtFirst(other);
		e.end();
	}

	/**
	 * 从其他的并行流中，找到还未结束的子流程
	 */
	protected ExecutionImpl findNotClosed(ExecutionImpl e) {
		NodeImpl node = (NodeImpl) e.getDefine();
		DataAreaImpl mem = e.getMemory();

		for (ExecutionImpl sibling : e.getParent().getChildren()) {
			if (sibling == e)
				continue;
			if (!sibling.isStarted() || sibling.isClosed())
				continue;
			// Memory is compared by identity; branches created by one transit share the same
			// DataAreaImpl object, so this match keeps unrelated runs of the same node apart.
			if (sibling.getDefine() == node && sibling.getMemory() == mem)
				return sibling;
		}
		return null;
	}
}
