package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Tells the synchronizer that the business and children are complete.
 */
public final class Complete extends Command {

	public static final Command CMD = new Complete();

	private Complete() {
		super(19000000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		e.getDefine().getSynchronizer().complete(e);
		return 1;
	}
}
