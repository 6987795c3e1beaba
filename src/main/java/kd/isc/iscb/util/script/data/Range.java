package kd.isc.iscb.util.script.data;

/**
 * Inclusive bounds, in either order: "contains" tests a value against them.
 */
public interface Range {

	Object getLBound();

	Object getUBound();
}
