/*
 * Terminates every child execution of the current one, then goes on to the next command.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import java.util.ArrayList;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

public final class TerminateChildren extends Command {

    public static final Command CMD = new TerminateChildren();

    private TerminateChildren() {
        super(34000001);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        // The list is copied first, so the loop is unaffected if a child's termination changes the
        // children.
        for (ExecutionImpl child : new ArrayList<ExecutionImpl>(e.getChildren())) {
            child.terminate();
        }
        return 1;
    }
}
