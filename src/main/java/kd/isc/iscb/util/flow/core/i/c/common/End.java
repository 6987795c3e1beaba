package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Last command of every node and variable: the execution leaves its parent and its data area.
 */
public final class End extends Command {

    public static final Command CMD = new End();

    private End() {
        super(40000000);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        // The root has no parent to leave; SubFlowIsDone has already closed the runtime.
        if (e.getParent() != null) {
            e.end();
        }
        return 0;
    }
}
