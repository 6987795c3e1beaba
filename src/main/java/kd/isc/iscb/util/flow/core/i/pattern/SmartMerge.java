package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.flow.core.i.c.merge.CheckPoint;
import kd.isc.iscb.util.flow.core.i.c.merge.Dispatch4Sync;
import kd.isc.iscb.util.flow.core.i.c.merge.SmartSync;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;

/**
 * Merge after a multi-choice: the first arrival waits before it gets ready until no sibling can
 * still reach the node, later arrivals join it, so the node runs once for the branches taken.
 */
public class SmartMerge extends Pattern {
	public static final Pattern PATTERN = new SmartMerge();

	private SmartMerge() {
		super(500, "SMART_MERGE", "MERGE");
	}

	@Override
	public void apply(NodeImpl node) {
		node.insert(Dispatch4Sync.CMD);
		node.insert(new SmartSync(node, CheckPoint.BeforeReady));
		ExecuteInAdvance.addNotifyCommand(node);
	}
}
