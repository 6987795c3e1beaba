package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Ends the normal path: skips the error, suspend and terminate sections and goes to the disposing
 * section (SubFlowIsDone on a root, then End).
 */
public final class GotoDisposing extends Command {

    public static final int DISPOSING = 39000000;

    public static final Command CMD = new GotoDisposing();

    private GotoDisposing() {
        super(21000000);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        return DISPOSING;
    }
}
