/*
 * Starts a container's body once per element of a collection variable. invoke resets the instance
 * counter, reads the split collection from the current data area, and hands it to
 * createChildrenAsMultiInst. That method adds the collection's size to the counter and builds one
 * new data area per element, each carrying the shared parameter values plus that element. It then
 * pushes an execution for each start node into each area. Return variables are cleared afterwards.
 */
package kd.isc.iscb.util.flow.core.i.c.composite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.DebuggerBreakpoint;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;

/**
 * 多实例启动
 */
public class StartSubNodes4MultiInst extends Command implements DebuggerBreakpoint {

    private NodeImpl parent;
    private VariableImpl splitVar;
    private VariableImpl splitShadow;
    private VariableImpl[] paramVars;
    private VariableImpl[] returnVars;
    private VariableImpl countVar;

    public StartSubNodes4MultiInst(NodeImpl parent,
            VariableImpl splitVar,
            VariableImpl splitShadow,
            VariableImpl[] paramVars,
            VariableImpl[] returnVars,
            VariableImpl countVar) {
        super(10000000);
        this.parent = parent;
        this.splitVar = splitVar;
        this.countVar = countVar;
        this.splitShadow = splitShadow;
        this.paramVars = paramVars.clone();
        this.returnVars = returnVars.clone();
    }

    @Override
    public int invoke(ExecutionImpl e) {

        // Resetting to 0 here lets checkInstanceCount add onto the counter. Direct calls to
        // createChildrenAsMultiInst keep accumulating: for example, 3 elements at invoke and then
        // 2 more gives 5.
        e.set(this.countVar, 0);
        Collection<?> splitValues = (Collection<?>)e.getMemory().getAt(this.splitVar);
        createChildrenAsMultiInst(e, splitValues);
        clearReturnVars(e);
        return 1;
    }

    private void clearReturnVars(ExecutionImpl e) {
        for (VariableImpl v : this.returnVars) {
            e.clear(v);
        }
    }

    public void createChildrenAsMultiInst(ExecutionImpl e, Collection<?> splitValues) {

        checkInstanceCount(e, splitValues);

        RuntimeImpl runtime = e.getRuntime();

        int[] addresses = getParamAddresses();
        Object[] values = getParamValues(e);

        List<DataAreaImpl> mems = createSubMemories(e, addresses, values, splitValues);
        startSubNodes(e, runtime, mems);
    }

    private void checkInstanceCount(ExecutionImpl e, Collection<?> splitValues) {

        int count = splitValues.size();
        // An empty collection throws IscBizException naming the split variable, before the counter
        // or any data area is touched.
        if (count == 0) {
            throw new IscBizException(new StringBuilder("Variable '").append(this.splitVar.getName())
                    .append("' is empty!").toString());
        }
        count += (Integer)e.get(this.countVar);
        e.set(this.countVar, count);
    }

    private void startSubNodes(ExecutionImpl e, RuntimeImpl runtime, List<DataAreaImpl> memories) {
        for (DataAreaImpl mem : memories) {
            startSubNodes(e, this.parent, mem, runtime);
        }
    }

    private List<DataAreaImpl> createSubMemories(ExecutionImpl e,
            int[] addresses,
            Object[] values,
            Collection<?> list) {
        ArrayList<DataAreaImpl> memories = new ArrayList<DataAreaImpl>(list.size());

        FlowImpl flow = this.parent.getFlow();
        for (Object v : list) {
            // The slot right after the parameters is overwritten for each element, so the array
            // holds the current element at the moment its data area is built.
            values[this.paramVars.length] = v;
            DataAreaImpl mem = new DataAreaImpl(e, flow, addresses, values);
            memories.add(mem);
        }
        return memories;
    }

    private Object[] getParamValues(ExecutionImpl e) {

        // Layout: the parameter values come first, then the element slot filled per element, then
        // a last slot set to null.
        Object[] values = new Object[this.paramVars.length + 2];
        for (int i = 0; i < this.paramVars.length; i++) {
            values[i] = e.get(this.paramVars[i]);
        }
        values[this.paramVars.length + 1] = null;
        return values;
    }

    private int[] getParamAddresses() {
        int[] addresses = new int[this.paramVars.length + 2];
        for (int i = 0; i < this.paramVars.length; i++) {
            addresses[i] = this.paramVars[i].getAddress();
        }
        // Addresses mirror the value layout: the element slot maps to the shadow variable and the
        // last slot to the split variable itself. Each sub data area therefore gets its element in
        // the shadow variable and null in the split variable. With two params, index 2 is the
        // shadow and index 3 is the split variable.
        addresses[this.paramVars.length + 1] = this.splitVar.getAddress();
        int shadow = this.splitShadow.getAddress();
        addresses[this.paramVars.length] = shadow;
        return addresses;
    }

    private void startSubNodes(ExecutionImpl e, NodeImpl parent, DataAreaImpl area, RuntimeImpl runtime) {

        // Every start child runs in each element's area, so with 3 elements and 2 start nodes, 6
        // executions are pushed.
        for (NodeImpl child : parent.getChildren()) {
            if (child.isStart()) {
                ExecutionImpl c = new ExecutionImpl(e, child, area);
                runtime.push(c);
            }
        }
    }
}
