/*
 * Declares a flow definition whose nodes, transitions and groups are looked up by id. It holds
 * input and output variable lists and variables counted and indexed by position. It creates
 * FlowRuntime instances fresh, under a given id, or from a JSON map, and exposes its Graph, root
 * node, dumps, CRC and version.
 */
package kd.isc.iscb.util.flow.core;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.flow.core.i.arithmetic.Graph;

public abstract interface Flow extends VariableScope {
    public abstract Node getNode(String id);

    public abstract Transition getTransition(String id);

    public abstract Map<String, ? extends Node> getNodes();

    public abstract Group getGroup(String id);

    public abstract Map<String, ? extends Group> getGroups();

    public abstract List<? extends Variable> getInputVariables();

    public abstract List<? extends Variable> getOutputVariables();

    public abstract FlowRuntime newInstance();

    public abstract FlowRuntime newInstance(String id);

    public abstract FlowRuntime fromJson(Map<String, Object> json);

    public abstract boolean isSubFlow();

    public abstract String dumpMicroPrograms();

    public abstract String dumpDiagram();

    public abstract String getCrc();

    public abstract int getVersion();

    public abstract String getSystemName();

    public abstract Graph getGraph();

    public abstract Node getRoot();

    public abstract boolean hasAsyncNodes();

    public abstract int variableCount();

    public abstract Variable getVariable(int index);
}
