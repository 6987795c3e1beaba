package kd.isc.iscb.util.flow.core.i.c.composite;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * In a sub-flow node with a callback, once the callback has been prepared: the calling node steps
 * past its pause, so it too counts as partially completed and no longer accepts appFailed.
 */
public final class SubFlowIsPartiallyDone extends Command {

    public static final Command CMD = new SubFlowIsPartiallyDone();

    private SubFlowIsPartiallyDone() {
        super(7000000);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        NodeImpl root = e.getDefine().getFlow().getRoot();
        ExecutionImpl x = e;
        while (x.getDefine() != root) {
            x = x.getParent();
        }
        // The host is the calling node's execution; it only moves when it waits at its pause.
        ExecutionImpl host = x.getParent();
        if (host != null) {
            host.signal();
        }
        return 1;
    }
}
