package kd.isc.iscb.util.flow.core.i.model;

import java.util.Map;

import kd.isc.iscb.util.flow.core.Group;

/**
 * Variables shared by the nodes that join the group and by their descendants. The group itself
 * sees the flow's variables.
 */
public final class GroupImpl extends AbstractVariableScope implements Group {

	public GroupImpl(FlowImpl flow, String id, String title) {
		super(flow, id, title);
	}

	@Override
	Map<String, VariableImpl> getOtherAvailableVariables() {
		return getFlow().getAvailableVariables();
	}
}
