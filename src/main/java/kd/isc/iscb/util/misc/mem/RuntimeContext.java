package kd.isc.iscb.util.misc.mem;

/**
 * A runtime that may limit the size of the collections it builds.
 */
public interface RuntimeContext {

	boolean isMemoryControlEnabled();
}
