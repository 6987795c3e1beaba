package kd.isc.iscb.util.script.core;

import javax.script.ScriptException;

/**
 * The "{}" element: builds the accessor of stub{filter}.
 */
public interface AccessorByFilter {

	Object create(Object stub, Object filter, Statement smt) throws ScriptException;
}
