package kd.isc.iscb.util.flow.core.i.c.merge;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Sits in the disposing section of every sibling of a smart or EXA merge node: an ending sibling
 * queues the executions of its block that wait at a SmartSync, so they check again.
 */
public final class SignalSibling extends Command {
	public static final Command CMD = new SignalSibling();

	private SignalSibling() {
		super(39000001);
	}

	@Override
	public int invoke(ExecutionImpl e) {
		for (ExecutionImpl o : e.getParent().getChildren()) {
			if (o != e && o.getMemory() == e.getMemory() && !o.isClosed() && o.current() instanceof SmartSync) {
				e.getRuntime().push(o);
			}
		}
		return 1;
	}
}
