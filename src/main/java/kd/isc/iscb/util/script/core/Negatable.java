/*
 * Supplies the negated form of an element through one method.
 */
package kd.isc.iscb.util.script.core;

public interface Negatable {

	Object negate();
}
