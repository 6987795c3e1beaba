/*
 * Starts a sub-flow as a child of the current execution. invoke loads the flow through the loader
 * and checks that the numbers of actual inputs and outputs match the sub-flow's declared
 * variables. It copies each input value into a new data area at the matching formal variable's
 * address, then pushes a new execution at the sub-flow's root onto the runtime and returns 1.
 */
package kd.isc.iscb.util.flow.core.i.c.composite;

import java.util.List;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.DebuggerBreakpoint;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;

/**
 * 调用子流程
 */
public class CallSubFlow extends Command implements DebuggerBreakpoint {

    private SubFlowLoader loader;
    private VariableImpl[] params;
    private VariableImpl[] returns;

    public CallSubFlow(SubFlowLoader loader, VariableImpl[] params, VariableImpl[] returns) {
        super(5000000);
        this.loader = loader;
        // The arrays are cloned so that later changes to the caller's arrays do not alter this
        // command.
        this.returns = returns.clone();
        this.params = params.clone();
    }

    public SubFlowLoader getLoader() {
        return this.loader;
    }

    @Override
    public int invoke(ExecutionImpl e) {

        // Both checks run before any data area or execution is created, so a count mismatch throws
        // IscBizException before anything is pushed.
        FlowImpl subFlow = checkSubFlow(e);
        List<VariableImpl> formalParams = checkParams(subFlow);

        int[] inputAddresses = new int[this.params.length];
        Object[] inputValues = new Object[this.params.length];
        prepareParams(e, formalParams, inputAddresses, inputValues);

        DataAreaImpl mem = new DataAreaImpl(e, subFlow, inputAddresses, inputValues);
        ExecutionImpl sub = new ExecutionImpl(e, subFlow.getRoot(), mem);

        e.getRuntime().push(sub);
        return 1;
    }

    private void prepareParams(ExecutionImpl e,
            List<VariableImpl> formalParams,
            int[] inputAddresses,
            Object[] inputValues) {
        for (int i = 0; i < this.params.length; i++) {
            // Parameters are matched by position: actual i goes to formal i, and its value is
            // narrowed to the formal variable's type. For example, with two params, the value of
            // params[1] lands at the second input variable's address.
            VariableImpl var = formalParams.get(i);
            inputAddresses[i] = var.getAddress();
            inputValues[i] = var.getType().narrow(e.get(this.params[i]));
        }
    }

    private List<VariableImpl> checkParams(FlowImpl subFlow) {
        List<VariableImpl> formalParams = subFlow.getInputVariables();
        if (formalParams.size() != this.params.length) {
            throw new IscBizException("Input parameters dismatched!");
        }
        return formalParams;
    }

    private FlowImpl checkSubFlow(ExecutionImpl e) {

        FlowImpl subFlow = (FlowImpl)this.loader.getFlow(e);
        if (subFlow.getOutputVariables().size() != this.returns.length) {
            throw new IscBizException("Output parameters dismatched!");
        }
        return subFlow;
    }
}
