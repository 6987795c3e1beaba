/*
 * Base for commands that move an execution to following nodes: a subclass picks the outgoing
 * transitions in findNext, and invoke turns each one into a new execution pushed onto the runtime.
 */
package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;

/**
 * 根据图中的结构，转移到下一个结点
 */
abstract class AbstractTransit extends Command {
	protected AbstractTransit(int label) {
		super(label);
	}

	@Override
	public final int invoke(ExecutionImpl e) {
		List<TransitionImpl> trans = findNext(e);
		if (trans != null) {
			transitNext(e, trans);
			return 1;
		}
		// A null result from findNext means no transition qualified, so the run stops with an
		// error naming the execution.
		throw new IscBizException(String.format(ResManager.loadKDString("节点{%s}没有满足条件的转移！", "AbstractTransit_2", "isc-iscb-util"), e));
	}

	/**
	 * 向指定的结点进行转移
	 */
	static void transitNext(ExecutionImpl e, List<TransitionImpl> trans) {
		DataAreaImpl mem = e.getMemory();
		ExecutionImpl parent = e.getParent();
		RuntimeImpl runtime = e.getRuntime();
		for (TransitionImpl tran : trans) {
			tran.transferData(mem);
			NodeImpl node = tran.getTarget();
			// Every new branch keeps the same parent and the same memory object, which
			// Dispatch4Sync relies on to match sibling branches.
			ExecutionImpl next = new ExecutionImpl(parent, node, mem);
			next.setPrior(e.getId(), e.getDefine().getId(), tran.getId());
			runtime.push(next);
		}
	}

	abstract List<TransitionImpl> findNext(ExecutionImpl execution);
}
