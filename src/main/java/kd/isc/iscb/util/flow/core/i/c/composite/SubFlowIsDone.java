package kd.isc.iscb.util.flow.core.i.c.composite;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.GotoDisposing;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * 确认子流程是否处理完毕。On the root of a top-level flow it closes the runtime; on the root of a
 * sub-flow it lets the calling node step past its pause and wait for this root to end.
 */
public final class SubFlowIsDone extends Command {

    public static final Command CMD = new SubFlowIsDone();

    private SubFlowIsDone() {
        super(GotoDisposing.DISPOSING);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        ExecutionImpl host = e.getParent();
        if (host == null) {
            e.getRuntime().setClosed();
        } else {
            host.signal();
        }
        return 1;
    }
}
