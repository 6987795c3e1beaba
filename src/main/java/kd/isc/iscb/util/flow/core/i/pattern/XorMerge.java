package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.flow.core.i.c.merge.Dispatch4Sync;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;

/**
 * XOR merge: each arrival runs the node, except that an arrival while the node is already running
 * in the same data area re-enters that execution instead of starting a second one.
 */
public class XorMerge extends Pattern {
	public static final Pattern PATTERN = new XorMerge();

	private XorMerge() {
		super(500, "XOR_MERGE", "MERGE");
	}

	@Override
	public void apply(NodeImpl node) {
		node.insert(Dispatch4Sync.CMD);
	}
}
