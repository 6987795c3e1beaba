package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;

/**
 * Tells the synchronizer that the execution is ready for its business (past any join).
 */
public final class Ready extends Command {

	public static final Command CMD = new Ready();

	private Ready() {
		super(4000000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		((NodeExecutionSync) e.getDefine().getSynchronizer()).ready(e);
		return 1;
	}
}
