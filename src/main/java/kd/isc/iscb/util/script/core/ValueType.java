package kd.isc.iscb.util.script.core;

/**
 * A type for the "x is type" test.
 */
public interface ValueType {

	boolean isInstance(Object value);
}
