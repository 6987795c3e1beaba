/*
 * A single membership test that says whether a value is included.
 */
package kd.isc.iscb.util.script.core;

public interface Filter {

	boolean contains(Object value);
}
