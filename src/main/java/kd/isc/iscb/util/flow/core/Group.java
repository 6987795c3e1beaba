package kd.isc.iscb.util.flow.core;

/**
 * A set of variables shared by the nodes that join it.
 */
public abstract interface Group extends VariableScope {
}
