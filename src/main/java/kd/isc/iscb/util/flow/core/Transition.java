/*
 * Declares the edge contract read by the transit, error and compensation commands.
 */
package kd.isc.iscb.util.flow.core;

import kd.isc.iscb.util.flow.core.plugin.Condition;

/**
 * Directed edge between two sibling nodes.
 */
public abstract interface Transition extends ProcessElement {
    /**
     * NORMAL exits are followed by the transit commands, ERROR exits by ErrorHandle, COMPENSATION
     * exits by RegisterCompensation.
     */
    public static enum Type {
        NORMAL, ERROR, COMPENSATION;
    }

    public abstract Type getType();

    public abstract Node getSource();

    public abstract Node getTarget();

    public abstract boolean isBackward();

    public abstract boolean isRejected();

    public abstract Condition getCondition();

    public abstract boolean isBoomerang();
}
