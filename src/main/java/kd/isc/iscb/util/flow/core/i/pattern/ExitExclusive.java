/*
 * A pattern that makes the targets of a node's NORMAL outgoing transitions mutually exclusive at
 * their leaves. For each such target it collects the leaf nodes under it, inserts two
 * TerminateSibling commands, one per fixed label, into all of them, and registers every exit
 * target as exclusive on both. A single instance is shared through PATTERN.
 */
package kd.isc.iscb.util.flow.core.i.pattern;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.common.TerminateSibling;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;

public class ExitExclusive extends Pattern
{
	public static final Pattern PATTERN = new ExitExclusive();
	
	private ExitExclusive()
	{
		super(500, "EXIT_EXCLUSIVE", "EXIT_EXCLUSIVE");
	}
	
	@Override
	public void apply(NodeImpl node)
	{
		// Only NORMAL transitions count, and a target reached twice is kept twice.
		ArrayList<NodeImpl> exits = new ArrayList<NodeImpl>();
		for(TransitionImpl tran : node.getOutGoing())
		{
			if(tran.getType() == Transition.Type.NORMAL)
			{
				exits.add(tran.getTarget());
			}
		}
		for(NodeImpl current : exits)
		{
			// A target without children is its own only leaf.
			List<NodeImpl> leafNodes = this.findLeafNodes(current);
			// Each command object built here is shared by all leaves of this exit.
			TerminateSibling cmd1 = this.seekCommand(current, leafNodes, 8000001);
			TerminateSibling cmd2 = this.seekCommand(current, leafNodes, 15000001);
			// The list includes current itself, so with exits A and B both commands of each exit
			// hold {A, B}.
			for(NodeImpl other : exits)
			{
				cmd1.addExclusiveNode(other.getId());
				cmd2.addExclusiveNode(other.getId());
			}
		}
	}
	
	private List<NodeImpl> findLeafNodes(NodeImpl node)
	{
		List<NodeImpl> children = new ArrayList<NodeImpl>();
		this.findLeafNodes(node, children);
		return children;
	}
	
	private void findLeafNodes(NodeImpl node, List<NodeImpl> children)
	{
		if(node.getChildrenCount() == 0)
		{
			children.add(node);
			return;
		}
		for(NodeImpl child : node.getChildren())
		{
			this.findLeafNodes(child, children);
		}
	}
	
	private TerminateSibling seekCommand(NodeImpl current, List<NodeImpl> leafNodes, int label)
	{
		TerminateSibling cmd = new TerminateSibling(current, label);
		for (NodeImpl node : leafNodes)
		{
			int index = node.seekCommand(label);
			// Only an index whose command carries exactly this label counts as taken, and a match
			// throws, so a leaf can receive each label's command only once.
			if (index >= 0 && node.getCommand(index).getLabel() == label)
			{
				throw new IscBizException("TODO - Support more nodes.");
			}
			node.insert(cmd);
		}
		return cmd;
	}
}
