/*
 * A pattern that, on apply, attaches one TerminateChildrenAndSubMemory command, built from the
 * node id and a condition, to each named variable resolved from that node. The constructor rejects
 * a null condition or an empty variable list, and apply fails when a variable already holds a
 * command under the same label.
 */
package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.TerminateChildrenAndSubMemory;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.flow.core.plugin.Condition;

public class CancelChildren extends Pattern {

    private Condition c;
    private String[] vars;

    public CancelChildren(Condition c, String[] vars) {
        super(500, "VAR_CANCEL_CHILDREN", "VAR_CANCEL_CHILDREN");
        // Every missing argument, including an empty but non-null array, is reported as
        // NullPointerException.
        if (c == null || vars == null || vars.length == 0) {
            throw new NullPointerException();
        }
        this.c = c;
        // The array is cloned, so later changes to the caller's array do not affect apply.
        this.vars = vars.clone();
    }

    @Override
    public void apply(NodeImpl node) {
        Command cmd = new TerminateChildrenAndSubMemory(node.getId(), c);

        for (String name : vars) {
            VariableImpl var = node.retrieveVariable(name);
            // A non-negative result from seekCommand for this label aborts with an exception, so
            // each variable accepts this command only once.
            if (var.seekCommand(cmd.getLabel()) > -1) {
                throw new IscBizException("TODO - Support more than a node.");
            }
            var.insert(cmd);
        }
    }

}
