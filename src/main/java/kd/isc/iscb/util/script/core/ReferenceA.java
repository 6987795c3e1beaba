package kd.isc.iscb.util.script.core;

/**
 * A reference whose name starts with '@'.
 */
public class ReferenceA extends Reference {

	ReferenceA(String name) {
		super(name);
	}
}
