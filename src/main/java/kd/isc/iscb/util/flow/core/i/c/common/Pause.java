package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Stops the execution until a signal or resume steps past it.
 */
public final class Pause extends Command {

    /**
     * The business has started and its callback is awaited; appFailed is still allowed here.
     */
    public static final Command CMD_AFTER_APP_STARTED = new Pause(6000000);

    /**
     * The callback has been prepared; an accepted injection or a signal completes the business.
     */
    public static final Command CMD_BEFORE_APP_COMPLETED = new Pause(8000000);

    public static final Command CMD_AFTER_SUSPENDED = new Pause(27000004);

    private Pause(int label) {
        super(label);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        return 0;
    }
}
