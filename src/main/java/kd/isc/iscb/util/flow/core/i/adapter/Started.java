package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;

/**
 * Tells the synchronizer that the execution has started (past any merge dispatch).
 */
public final class Started extends Command {

	public static final Command CMD = new Started();

	private Started() {
		super(2000000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		((NodeExecutionSync) e.getDefine().getSynchronizer()).started(e);
		return 1;
	}
}
