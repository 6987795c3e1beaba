/*
 * A pattern that turns a leaf node into a call of a sub-flow supplied by a SubFlowLoader. apply
 * resolves the parameter and return names on the node, sets an Output over the return variables,
 * inserts the call, a pause after start and a wait for children, then marks the node composite and
 * stores the loader on it. Because the node is marked composite after the check, applying this
 * pattern twice to one node fails.
 */
package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.Pause;
import kd.isc.iscb.util.flow.core.i.c.composite.CallSubFlow;
import kd.isc.iscb.util.flow.core.i.c.composite.WaitingForChildren;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Output;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;

public class SubFlow extends Pattern
{
	private SubFlowLoader loader;
	private String[] params;
	private String[] returns;
	
	public SubFlow(SubFlowLoader loader, String[] params, String[] returns)
	{
		super(500, "BIZ", "BIZ");
		this.loader = loader;
		// Both arrays are cloned, so passing null for either fails here with NullPointerException.
		this.params = params.clone();
		this.returns = returns.clone();
	}
	
	@Override
	public void apply(NodeImpl node)
	{
		// Only nodes that are not yet composite are accepted; insertCommands makes the node
		// composite.
		if(node.isComposite())
		{
			throw new IscBizException("Node '" + node + "' has children!");
		}
		VariableImpl[] paramVars = retrieveParamVars(node);
		VariableImpl[] returnVars = retrieveReturnVars(node);
		// This Output takes only the return variables, without the shadow array used by
		// ChildrenMultiInstance.
		node.setOutput(new Output(returnVars));
		insertCommands(node, paramVars, returnVars);
		node.setSubFlowLoader(loader);
	}
	
	private void insertCommands(NodeImpl node, VariableImpl[] paramVars, VariableImpl[] returnVars)
	{
		// The same resolved arrays are given to both the Output and the call command.
		Command call = new CallSubFlow(loader, paramVars, returnVars);
		node.insert(call);
		node.insert(Pause.CMD_AFTER_APP_STARTED);
        node.insert(WaitingForChildren.CMD_AFTER_STARTED);
		node.setComposite();
	}
	
	private VariableImpl[] retrieveReturnVars(NodeImpl node)
	{
		VariableImpl[] returnVars = new VariableImpl[returns.length];
		for(int i=0;i<returns.length;i++)
		{
			// Names are resolved in declared order, so returnVars[i] matches returns[i].
			returnVars[i] = node.retrieveVariable(returns[i]);
		}
		return returnVars;
	}
	
	private VariableImpl[] retrieveParamVars(NodeImpl node)
	{
		VariableImpl[] paramVars = new VariableImpl[params.length];
		for(int i=0;i<params.length;i++)
		{
			paramVars[i] = node.retrieveVariable(params[i]);
		}
		return paramVars;
	}
}
