package kd.isc.iscb.util.flow.core;

import java.util.Map;

/**
 * Named properties of a runtime element. Plain properties are saved with the runtime, transient
 * ones are not.
 */
public abstract interface PropertyContainer {
    public abstract Object getProperty(String name);

    public abstract boolean hasProperty(String name);

    public abstract void clearProperty(String name);

    public abstract void setProperty(String name, Object value);

    public abstract Map<String, ?> getProperties();

    public abstract Object getTransientProperty(String name);

    public abstract void setTransientProperty(String name, Object value);
}
