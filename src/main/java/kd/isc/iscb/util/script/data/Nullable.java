package kd.isc.iscb.util.script.data;

/**
 * A value that may hold null; such a value is false and counts as empty in a script.
 */
public interface Nullable {

	boolean isNull();
}
