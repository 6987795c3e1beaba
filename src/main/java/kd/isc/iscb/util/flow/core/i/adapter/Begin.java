/*
 * A stateless singleton step shared by every program that includes it.
 */
package kd.isc.iscb.util.flow.core.i.adapter;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Tells the synchronizer that the execution begins.
 */
public final class Begin extends Command {

	public static final Command CMD = new Begin();

	private Begin() {
		// Label 500000 sorts it before Started, Ready and the business.
		super(500000);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		e.getDefine().getSynchronizer().begin(e);
		return 1;
	}
}
