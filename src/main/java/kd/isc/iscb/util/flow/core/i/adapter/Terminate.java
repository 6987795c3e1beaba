/*
 * A stateless singleton step of the terminate section.
 */
package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Tells the synchronizer that the execution is terminated.
 */
public final class Terminate extends Command {

	public static final Command CMD = new Terminate();

	private Terminate() {
		// Label 34000003 places it after TerminateChildren and the wait for children to end, and
		// before StartupCompensation.
		super(34000003);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		e.getDefine().getSynchronizer().terminate(e);
		return 1;
	}
}
