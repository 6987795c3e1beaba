package kd.isc.iscb.util.script.core;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.analyzer.expr.ListConstructor;

/**
 * The "[]" element: builds the accessor of stub[index].
 */
public interface AccessorByIndex {

	Object create(Object stub, ListConstructor index, Statement smt) throws ScriptException;
}
