/*
 * Lets callers pick the next nodes at run time: setDynamicTargets stores node ids on the
 * execution, and invoke later starts one execution per stored id, sharing the current parent and
 * memory.
 */
package kd.isc.iscb.util.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;

/**
 * 动态选择结点跳转；
 * 在插件方法中动态设定下一跳的结点，选中的结点的入边上的条件不再校验
 */
public class DynamicChoice extends Command {
	private static final String DYNAMIC_TARGETS = "DYNAMIC_TARGETS";
	public static final Command INS = new DynamicChoice();

	protected DynamicChoice() {
		super(19999999);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		List<String> nodes = getDynamicTargets(e);
		// With no stored targets it creates nothing and returns 1.
		if (nodes == null)
			return 1;
		DataAreaImpl mem = e.getMemory();
		ExecutionImpl parent = e.getParent();
		RuntimeImpl runtime = e.getRuntime();
		FlowImpl flow = e.getDefine().getFlow();
		for (String id : nodes) {
			NodeImpl target = flow.getNode(id);
			ExecutionImpl next = new ExecutionImpl(parent, target, mem);
			// No transition is recorded as the prior step, since the target is reached directly
			// and not through an edge of the graph.
			next.setPrior(e.getId(), e.getDefine().getId(), null);
			runtime.push(next);
		}
		return 20000001;
	}

	private static List<String> getDynamicTargets(ExecutionImpl e) {
		return (List<String>) e.getProperty(DYNAMIC_TARGETS);
	}

	/**
	 * 设定动态结点的后续执行结点
	 * 
	 * @param e     当前执行对象
	 * @param nodes 后续执行的结点，可以是多个，多个情况下会支持并行结构
	 */
	public static void setDynamicTargets(ExecutionImpl e, String[] nodes) {
		if (nodes == null || nodes.length == 0)
			throw new NullPointerException("Not set nodes!");
		// All ids are checked before anything is stored, so one unknown id throws and leaves the
		// stored property unchanged.
		verifyNodeIds(e, nodes);
		List<String> targets = array2list(nodes);
		List<String> original = getDynamicTargets(e);
		if (original == null)
			e.setProperty(DYNAMIC_TARGETS, targets);
		else
			original.addAll(targets);
	}

	private static List<String> array2list(String[] nodes) {
		List<String> list = new ArrayList<String>(nodes.length);
		for (String id : nodes)
			list.add(id);
		return list;
	}

	private static void verifyNodeIds(ExecutionImpl e, String[] nodes) {
		FlowImpl flow = e.getDefine().getFlow();
		for (String id : nodes) {
			NodeImpl node = flow.getNode(id);
			if (node == null)
				throw new IscBizException(new StringBuilder("Node '").append(id).append("' doesn't exist!").toString());
		}
	}
}
