/*
 * Shared single command that returns 0 while any child of the parent built from the same node
 * definition as the current execution has not yet started. It returns 1 once all of them,
 * including the current one, have started.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

/**
 * 等待
 */
public class WaitingForNotStarted extends Command {

    public static final Command CMD = new WaitingForNotStarted(19999901);

    private WaitingForNotStarted(int label) {
        super(label);
    }

    @Override
    public int invoke(ExecutionImpl e) {

        ExecutionImpl p = e.getParent();
        for (ExecutionImpl o : p.getChildren()) {
            if (o.getDefine() == e.getDefine() && !o.isStarted()) {
                return 0;
            }
        }
        return 1;
    }
}
