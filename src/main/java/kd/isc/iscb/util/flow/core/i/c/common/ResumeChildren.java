/*
 * Resumes every child execution of the current one, then goes on to the Resume adapter.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

public final class ResumeChildren extends Command {

    public static final Command CMD = new ResumeChildren();

    private ResumeChildren() {
        // Label 27000005 sits right after the pause at 27000004.
        super(27000005);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        for (ExecutionImpl child : e.getChildren()) {
            child.resume();
        }
        return 1;
    }
}
