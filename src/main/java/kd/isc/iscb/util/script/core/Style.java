/*
 * A single style constant, DEBUG, with no behaviour of its own.
 */
package kd.isc.iscb.util.script.core;

public enum Style {
	DEBUG
}
