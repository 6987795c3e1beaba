package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Tells the synchronizer that the execution failed; the error is on the runtime.
 */
public final class Fail extends Command {

	public static final Command CMD = new Fail();

	private Fail() {
		super(27000001);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		e.getDefine().getSynchronizer().fail(e);
		return 1;
	}
}
