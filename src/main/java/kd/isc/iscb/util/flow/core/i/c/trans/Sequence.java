package kd.isc.iscb.util.flow.core.i.c.trans;

import kd.isc.iscb.util.flow.core.i.model.NodeImpl;

/**
 * Follows the node's only NORMAL exit, provided its condition, if any, holds; with one exit that
 * is the exclusive choice.
 */
public final class Sequence extends XorChoice {
	public Sequence(NodeImpl node) {
		super(node);
	}
}
