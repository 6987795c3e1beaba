package kd.isc.iscb.util.flow.core.i.c.composite;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Waits until the execution has no children left; the last child to end queues it again.
 */
public final class WaitingForChildren extends Command {

    public static final Command CMD_AFTER_STARTED = new WaitingForChildren(14000000);

    public static final Command CMD_BEFORE_TERMINATED = new WaitingForChildren(34000002);

    private WaitingForChildren(int label) {
        super(label);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        return e.getChildrenCount() > 0 ? 0 : 1;
    }
}
