package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.flow.core.i.c.merge.Dispatch4Join;
import kd.isc.iscb.util.flow.core.i.c.merge.Join;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;

/**
 * AND merge: the node runs once, after every NORMAL incoming transition has arrived.
 */
public class AndMerge extends Pattern {
	public static final Pattern PATTERN = new AndMerge();

	private AndMerge() {
		super(500, "AND_MERGE", "MERGE");
	}

	@Override
	public void apply(NodeImpl node) {
		node.insert(Dispatch4Join.CMD);
		node.insert(new Join(node));
	}
}
