/*
 * Shared single command that starts, inside a container node instance, every child node carrying
 * the ExecuteInAdvance pattern, in definition order. Each started child gets a new execution
 * sharing the container's data area and is pushed onto the runtime. The command returns 1 even
 * when no child matches.
 */
package kd.isc.iscb.util.flow.core.i.c.composite;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.DebuggerBreakpoint;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.pattern.ExecuteInAdvance;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;

public class StartSubNodes4EXA extends Command implements DebuggerBreakpoint {

    public static final Command CMD = new StartSubNodes4EXA();

    private StartSubNodes4EXA() {
        super(10000001);
    }

    @Override
    public int invoke(ExecutionImpl e) {

        NodeImpl parent = (NodeImpl)e.getDefine();
        DataAreaImpl area = e.getMemory();
        RuntimeImpl runtime = e.getRuntime();
        for (NodeImpl child : parent.getChildren()) {
            if (child.exists(ExecuteInAdvance.PATTERN)) {
                ExecutionImpl c = new ExecutionImpl(e, child, area);
                runtime.push(c);
            }
        }
        return 1;
    }
}
