package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.trans.AndSplit;
import kd.isc.iscb.util.flow.core.i.c.trans.LazyChoice;
import kd.isc.iscb.util.flow.core.i.c.trans.MultiChoice;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;

/**
 * Replaces the node's default transit (Sequence or XorChoice, same label) with another one.
 */
public class Split extends Pattern {
	public static final Pattern AND = new Split("AND_SPLIT", AndSplit.CMD);

	public static final Pattern MULTI_CHOICE = new Split("MULTI_CHOICE", MultiChoice.CMD);

	/**
	 * The exits are chosen at run time with EnactmentService.setDeferredChoice.
	 */
	public static final Pattern DEFERRED_CHOICE = new Split("DEFERRED_CHOICE", LazyChoice.CMD);

	private Command transit;

	private Split(String name, Command transit) {
		super(500, name, "SPLIT");
		this.transit = transit;
	}

	@Override
	public void apply(NodeImpl node) {
		node.insert(transit);
	}
}
