package kd.isc.iscb.util.flow.core;

/**
 * Points in a node's life at which its listeners run: START before its business, END after its
 * business and children, before it moves on.
 */
public enum Event {
    START, END;
}
