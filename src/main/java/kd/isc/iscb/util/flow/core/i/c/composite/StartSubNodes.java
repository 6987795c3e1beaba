/*
 * Starts the child nodes of a container node instance. By default, every child marked as a start
 * node gets a new execution that shares the container's data area. Before any child exists, a
 * caller may instead use setStartupChildren to name the exact children to start. That list is
 * stored in the STARTUP_CHILDREN property, which invoke reads to choose between the two paths.
 */
package kd.isc.iscb.util.flow.core.i.c.composite;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.ProcessElement;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.DebuggerBreakpoint;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;

/**
 * 容器开始
 * 
 * 启动所有的开始节点
 */
public class StartSubNodes extends Command implements DebuggerBreakpoint {

    public static final Command CMD = new StartSubNodes();

    private StartSubNodes() {
        super(10000000);
    }

    @Override
    public int invoke(ExecutionImpl e) {

        @SuppressWarnings("unchecked")
        List<String> startup = (List<String>)e.getProperty("STARTUP_CHILDREN");
        // A null property means no selection was made; an empty selected list is not null and
        // therefore starts no children.
        if (startup == null) {
            startDefaultStart(e);
        } else {
            startAssignedStart(e, startup);
        }
        return 1;
    }

    private void startDefaultStart(ExecutionImpl e) {
        NodeImpl parent = (NodeImpl)e.getDefine();
        DataAreaImpl area = e.getMemory();
        RuntimeImpl runtime = e.getRuntime();
        for (NodeImpl child : parent.getChildren()) {
            if (child.isStart()) {
                ExecutionImpl c = new ExecutionImpl(e, child, area);
                runtime.push(c);
            }
        }
    }

    private void startAssignedStart(ExecutionImpl e, List<String> startup) {
        NodeImpl parent = (NodeImpl)e.getDefine();
        DataAreaImpl area = e.getMemory();
        RuntimeImpl runtime = e.getRuntime();
        // Children are pushed in the container's definition order, not in the order of the given
        // ids, and a repeated id still starts its node only once.
        for (NodeImpl child : parent.getChildren()) {
            if (startup.contains(child.getId())) {
                ExecutionImpl c = new ExecutionImpl(e, child, area);
                runtime.push(c);
            }
        }
    }

    public static void setStartupChildren(Execution e, String... startup) {
        // A selection is rejected with IllegalArgumentException once the instance has any child
        // execution.
        if (e.getChildren().isEmpty()) {
            List<String> target = new ArrayList<String>(startup.length);
            ProcessElement p = e.getDefine();
            Flow f = p.getFlow();
            for (String nodeId : startup) {
                // Each id must name a direct child of this instance's node definition, compared by
                // identity. An id of a deeper descendant throws IllegalArgumentException and
                // nothing is stored.
                if (f.getNode(nodeId).getParent() != p) {
                    throw new IllegalArgumentException(
                            String.format(ResManager.loadKDString("节点“%1$s”不是“%2$s”的子节点。",
                                    "StartSubNodes_5", "isc-iscb-util"), nodeId, p));
                }
                target.add(nodeId);
            }
            e.setProperty("STARTUP_CHILDREN", target);
        } else {
            throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("节点实例“%s”已经启动了子节点。", "StartSubNodes_6",
                            "isc-iscb-util"), e));
        }
    }
}
