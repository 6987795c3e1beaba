package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.GotoDisposing;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;

/**
 * Tells the synchronizer that the execution is leapt over, then goes to the disposing section.
 */
public final class LeapOver extends Command {

	public static final Command CMD = new LeapOver();

	private LeapOver() {
		super(34000000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		((NodeExecutionSync) e.getDefine().getSynchronizer()).leapOver(e);
		return GotoDisposing.DISPOSING;
	}
}
