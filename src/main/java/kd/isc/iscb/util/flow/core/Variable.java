/*
 * Declares a named, typed flow variable with an initial value, a transient flag and a parent
 * scope.
 */
package kd.isc.iscb.util.flow.core;

import kd.isc.iscb.util.dt.DataType;

public abstract interface Variable extends VariableScope {
    public abstract String getName();

    public abstract DataType getType();

    public abstract Object getInitValue();

    public abstract boolean isTransient();

    public abstract VariableScope getParent();
}
