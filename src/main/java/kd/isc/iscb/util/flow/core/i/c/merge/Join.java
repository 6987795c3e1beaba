/*
 * Decides whether a merging node may proceed: invoke returns 1 only once every incoming NORMAL
 * transition appears among the executed prior transitions recorded by Dispatch4Join, and 0 while
 * any is still missing.
 */
package kd.isc.iscb.util.flow.core.i.c.merge;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * 流程结点汇聚前处理：流程汇聚的标记，配合 {@linkplain Dispatch4Join}。
 * 
 * @see Dispatch4Join
 */
public class Join extends Command {
	private List<String> candidates;

	public Join(NodeImpl node) {
		super(3000000);
		candidates = new ArrayList<String>();
		for (TransitionImpl tran : node.getInComing()) {
			// Only NORMAL incoming edges are awaited; if a node has none, candidates stays empty
			// and invoke always returns 1.
			if (tran.getType() == Transition.Type.NORMAL)
				candidates.add(tran.getId());
		}
	}

	@Override
	public int invoke(ExecutionImpl e) {
		Set<String> list = Dispatch4Join.getExecutedPriorTransitions(e);
		for (String id : candidates) {
			if (!list.contains(id))
				return 0;
		}
		return 1;
	}
}
