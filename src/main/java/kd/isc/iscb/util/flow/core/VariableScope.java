package kd.isc.iscb.util.flow.core;

import java.util.Map;

/**
 * An element that declares variables. findVariable also sees the variables of enclosing scopes,
 * once the flow is solidified.
 */
public abstract interface VariableScope extends ProcessElement {
    public abstract Variable getVariable(String name);

    public abstract Map<String, ? extends Variable> getVariables();

    public abstract Variable findVariable(String name);

    public abstract Variable retrieveVariable(String name);
}
