/*
 * Suspends every child execution of the current one before the node itself is reported suspended.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

public final class SuspendChildren extends Command {

    public static final Command CMD = new SuspendChildren();

    private SuspendChildren() {
        // Label 27000002 sits right after Fail at 27000001.
        super(27000002);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        for (ExecutionImpl child : e.getChildren()) {
            child.suspend();
        }
        return 1;
    }
}
