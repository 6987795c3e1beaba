package kd.isc.iscb.util.flow.core;

/**
 * Builder of a block, that is the flow root or a composite node.
 */
public abstract interface BlockBuilder {
}
