package kd.isc.iscb.util.script.core;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;

/**
 * A list of parsed elements with the engine, the parse-time names, and the source position.
 */
public interface Statement {

	/**
	 * Turns the statement into the element that is evaluated.
	 */
	Object analyze() throws ScriptException;

	int length();

	Object get(int index);

	int line();

	int column();

	LifeScriptEngine getEngine();

	Map<String, Object> getContext();

	Object[] getElements();

	/**
	 * The same kind of statement with other elements.
	 */
	Statement reconstruct(Object[] elements);

	/**
	 * The statement that does the work; a compiled program gives its root block.
	 */
	Object getImpl();
}
