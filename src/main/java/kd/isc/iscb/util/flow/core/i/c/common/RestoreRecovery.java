package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * After a resume, goes back to the point saved by suspend or by a failure.
 */
public final class RestoreRecovery extends Command {

    public static final Command CMD = new RestoreRecovery();

    private RestoreRecovery() {
        super(27000007);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        e.restorRecovery();
        return 1;
    }
}
