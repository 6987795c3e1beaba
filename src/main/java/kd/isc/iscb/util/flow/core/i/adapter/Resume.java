/*
 * A stateless singleton step of the suspend section, run once the pause after suspending is
 * passed.
 */
package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Tells the synchronizer that the execution resumes.
 */
public final class Resume extends Command {

	public static final Command CMD = new Resume();

	private Resume() {
		// Label 27000006 places it after ResumeChildren and before RestoreRecovery.
		super(27000006);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		e.getDefine().getSynchronizer().resume(e);
		return 1;
	}
}
