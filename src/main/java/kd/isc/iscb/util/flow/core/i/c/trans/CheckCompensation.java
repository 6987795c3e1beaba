/*
 * Blocks repeated compensation: before a node goes on, it checks whether any of its outgoing
 * COMPENSATION transitions is already registered on the parent execution through
 * RegisterCompensation.
 */
package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * 检查边界事件补偿的结点是否已经执行过了，防止重复补偿。
 */
public final class CheckCompensation extends Command {
	public static final Command CMD = new CheckCompensation();

	private CheckCompensation() {
		super(2000001);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		ExecutionImpl p = e.getParent();
		Set<String> set = RegisterCompensation.getCandidates(p);
		NodeImpl node = (NodeImpl) e.getDefine();
		for (TransitionImpl t : node.getOutGoing()) {
			// On the first match the error is queued on the runtime, the execution is marked as a
			// business failure and 0 is returned; with no match the result is 1.
			if (t.getType() == Transition.Type.COMPENSATION && set.contains(t.getId())) {
				Exception err = new IscBizException(String.format(ResManager.loadKDString("节点（%s）的补偿节点已经触发，禁止重复执行。", "CheckCompensation_2", "isc-iscb-util"),
						e.getDefine().getTitle()));
				e.getRuntime().pushError(err);
				e.bizFailed();
				return 0;
			}
		}
		return 1;
	}

	@Override
	public String toString() {
		return "check-compensation";
	}
}
