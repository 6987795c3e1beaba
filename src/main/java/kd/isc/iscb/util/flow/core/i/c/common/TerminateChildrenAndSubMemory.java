/*
 * When its condition holds for the running execution, this command finds every execution of the
 * configured node id in the runtime. It terminates all children of each such execution except the
 * running one. It also cancels each terminated child's data area when that area reports the parent
 * as its host. The command returns 1 whether or not the condition held.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.Condition;

/**
 * 取消子流程,也即取消子执行环境和数据区
 */
public class TerminateChildrenAndSubMemory extends Command {

    private Condition c;
    private String node;

    public TerminateChildrenAndSubMemory(String node, Condition c) {
        super(100);
        this.node = node;
        this.c = c;
    }

    @Override
    public int invoke(ExecutionImpl e) {

        if (!this.c.test(e)) {
            return 1;
        }
        for (ExecutionImpl parent : e.getRuntime().getExecutions(this.node)) {
            for (ExecutionImpl child : parent.getChildren()) {
                // The running execution is excluded so the command never terminates the branch
                // that is currently executing it.
                if (child != e) {
                    child.terminate();
                    cancelSubMemory(parent, child);
                }
            }
        }
        return 1;
    }

    /**
     * 取消子流程
     */
    private void cancelSubMemory(ExecutionImpl parent, ExecutionImpl child) {

        DataAreaImpl subMemory = child.getMemory();
        // A child whose data area is hosted by some other execution is only terminated, and its
        // area stays active for whoever else uses it.
        if (subMemory.getHost() == parent) {
            subMemory.setCanceled();
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append("[").append(this.node).append("] when ")
                .append(this.c).toString();
    }
}
