package kd.isc.iscb.util.script.core;

import javax.script.ScriptException;

/**
 * The "." element: builds the accessor of stub.name.
 */
public interface AccessorByName {

	Object create(Object stub, String name, Statement smt) throws ScriptException;
}
