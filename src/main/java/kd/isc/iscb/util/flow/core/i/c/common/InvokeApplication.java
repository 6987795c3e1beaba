package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.DebuggerBreakpoint;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * Runs the node's business application. An error thrown by it fails the business, so the node
 * goes to its error handling with the business as the recovery point.
 */
public final class InvokeApplication extends Command implements DebuggerBreakpoint {

    public static final Command CMD = new InvokeApplication();

    private InvokeApplication() {
        super(5000000);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        try {
            ((NodeImpl) e.getDefine()).getApplication().invoke(e);
        } catch (Exception err) {
            e.appFailed(err);
        }
        return 1;
    }
}
