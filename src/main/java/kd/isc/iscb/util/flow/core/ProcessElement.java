package kd.isc.iscb.util.flow.core;

import java.util.Map;

/**
 * An element of a flow definition, with an id, a title and write-once attributes.
 */
public abstract interface ProcessElement {
    public abstract String getId();

    public abstract String getTitle();

    public abstract Flow getFlow();

    public abstract void setAttribute(String name, Object value);

    public abstract Object getAttribute(String name);

    public abstract Map<String, Object> getAttributes();
}
