/*
 * Exposes the name of an element; FilterAccessor answers "{}".
 */
package kd.isc.iscb.util.script.core;

public interface Identifier {

	String name();
}
