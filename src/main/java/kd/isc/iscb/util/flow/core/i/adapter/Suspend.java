/*
 * A stateless singleton step of the suspend section.
 */
package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Tells the synchronizer that the execution is suspended.
 */
public final class Suspend extends Command {

	public static final Command CMD = new Suspend();

	private Suspend() {
		// Label 27000003 places it after SuspendChildren, so the children are suspended first, and
		// just before the pause at 27000004.
		super(27000003);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		e.getDefine().getSynchronizer().suspend(e);
		return 1;
	}
}
