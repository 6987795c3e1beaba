/*
 * A merge pattern that sets a node's queue mode to FIRST and inserts a dispatch command, a
 * SmartSync checked before transfer and a wait-for-not-started command on it. It then gives every
 * other child of the same parent a SignalSibling command. A shared instance is available as
 * PATTERN.
 */
package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.flow.core.i.c.common.WaitingForNotStarted;
import kd.isc.iscb.util.flow.core.i.c.merge.CheckPoint;
import kd.isc.iscb.util.flow.core.i.c.merge.Dispatch4Sync;
import kd.isc.iscb.util.flow.core.i.c.merge.SignalSibling;
import kd.isc.iscb.util.flow.core.i.c.merge.SmartSync;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.i.model.QueueMode;

public class ExecuteInAdvance extends Pattern
{
	public static final Pattern PATTERN = new ExecuteInAdvance();
	
	public ExecuteInAdvance()
	{
		super(500, "EXA", "MERGE");
	}
	
	@Override
	public void apply(NodeImpl node)
	{
        node.setQueueMode(QueueMode.FIRST);
		node.insert(Dispatch4Sync.CMD);
		node.insert(new SmartSync(node, CheckPoint.BeforeTransfer));
		node.insert(WaitingForNotStarted.CMD);
		addNotifyCommand(node);
	}
	
	/**
	 * The node must have a parent, since its siblings are read from that parent's children.
	 */
	public static void addNotifyCommand(NodeImpl node)
	{
		// every sibling signals this node
		for (NodeImpl n : node.getParent().getChildren())
		{
			// Identity comparison skips the node itself, so only its siblings get the command.
			if (n != node)
			{
				n.insert(SignalSibling.CMD);
			}
		}
	}
}
