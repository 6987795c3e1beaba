/*
 * Terminates sibling branches of a node instance whose node ids have been registered as exclusive
 * through addExclusiveNode, which must be called before use. invoke climbs from the current
 * execution to the instance of the owning node. It then stops every sibling under the same parent
 * that shares that instance's data area and whose node id is in the registered set.
 */
package kd.isc.iscb.util.flow.core.i.c.common;

import java.util.HashSet;

import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;

public class TerminateSibling extends Command {

    private HashSet<String> nodes;
    private NodeImpl node;

    public TerminateSibling(NodeImpl node, int label) {
        super(label);
        this.nodes = new HashSet<String>();
        this.node = node;
    }

    public void addExclusiveNode(String nodeId) {
        this.nodes.add(nodeId);
    }

    @Override
    public int invoke(ExecutionImpl e) {

        // Precondition: the current execution is an instance of this node or a descendant of one,
        // because the loop walks up parents until the definition matches by identity.
        while (e.getDefine() != this.node) {
            e = e.getParent();
        }
        DataAreaImpl mem = e.getMemory();
        ExecutionImpl p = e.getParent();
        for (ExecutionImpl sibling : p.getChildren()) {
            // Siblings with a different data area are left running, and so are unregistered nodes
            // and the located instance itself.
            if (sibling != e
                    && sibling.getMemory() == mem
                    && this.nodes.contains(sibling.getDefine()
                            .getId())) {
                sibling.terminate();
            }
        }
        return 1;
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append(
                this.nodes).toString();
    }
}
