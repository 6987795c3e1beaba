/*
 * Shared single command that reports a failure. It moves a pending external error, if there is
 * one, from the execution's transient properties onto the runtime's error stack, then calls
 * bizFailed on the parent execution when a parent exists.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;

public class ThrowError extends Command {

    public static final Command CMD = new ThrowError();

    private ThrowError() {
        super(27000000);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        Throwable cause = (Throwable)e.getTransientProperty("EXTERNAL_ERROR");
        if (cause != null) {
            // Clearing the property before pushing means the same error is pushed only once, even
            // if this command runs again on the execution.
            e.setTransientProperty("EXTERNAL_ERROR", null);
            RuntimeImpl runtime = e.getRuntime();
            runtime.pushError(cause);
        }
        ExecutionImpl parent = e.getParent();
        if (parent != null) {
            parent.bizFailed();
        }
        return 1;
    }
}
