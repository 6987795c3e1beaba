/*
 * Lets a node choose at run time which of its own outgoing transitions to follow:
 * setDeferredChoice stores checked transition ids on the execution, and findNext turns them back
 * into transitions for AbstractTransit to follow.
 */
package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * 延时选择结点跳转；
 * 指定当前结点的多个出边
 */
public class LazyChoice extends AbstractTransit {
	private static final String DEFERRED_TRANSITIONS = "DEFERRED_TRANSITIONS";
	public static final Command CMD = new LazyChoice();

	private LazyChoice() {
		super(20000000);
	}

	@Override
	List<TransitionImpl> findNext(ExecutionImpl e) {
		List<TransitionImpl> trans = getDeferredChoices(e);
		// An unset or empty choice gives null, which makes AbstractTransit throw because no
		// transition qualified.
		if (trans == null || trans.size() == 0)
			return null;
		return trans;
	}

	private static List<TransitionImpl> getDeferredChoices(ExecutionImpl e) {
		List<String> choices = (List<String>) e.getProperty(DEFERRED_TRANSITIONS);
		if (choices == null)
			return null;
		List<TransitionImpl> trans = new ArrayList<TransitionImpl>(choices.size());
		FlowImpl flow = e.getDefine().getFlow();
		for (String id : choices) {
			// Ids stored through setDeferredChoice were already checked against the flow.
			TransitionImpl tran = flow.getTransition(id);
			trans.add(tran);
		}
		return trans;
	}

	/**
	 * 设定当前执行对象可以跳转的后续多个分支流转
	 * 
	 * @param e     当前执行对象
	 * @param trans 多个转移
	 */
	public static void setDeferredChoice(ExecutionImpl e, String[] trans) {
		if (trans == null || trans.length == 0)
			throw new NullPointerException("Not set transitions!");
		verifyTransitionIds(e, trans);
		List<String> list = array2list(trans);
		// Unlike DynamicChoice, a later call replaces the earlier list; for example choices t1 and
		// t2 followed by a call with t3 leave only t3, so a single branch is created.
		e.setProperty(DEFERRED_TRANSITIONS, list);
	}

	private static List<String> array2list(String[] trans) {
		List<String> list = new ArrayList<String>(trans.length);
		for (String id : trans)
			list.add(id);
		return list;
	}

	private static void verifyTransitionIds(ExecutionImpl e, String[] trans) {
		NodeImpl node = (NodeImpl) e.getDefine();
		FlowImpl flow = node.getFlow();
		for (String id : trans) {
			TransitionImpl tran = flow.getTransition(id);
			if (tran == null)
				throw new IscBizException(new StringBuilder("Transition '").append(id).append("' doesn't exist!").toString());
			// Each id must name a transition whose source is the current node, so a choice cannot
			// jump from elsewhere in the graph.
			if (tran.getSource() != node)
				throw new IscBizException(
						new StringBuilder("Transition '").append(id).append("' doesn't come from '").append(e).append("'!").toString());
		}
	}
}
