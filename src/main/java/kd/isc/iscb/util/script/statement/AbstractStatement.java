/*
 * Base for parsed statements: it holds the element array, the engine, the parse-time names and the
 * source position, and answers the Statement accessors from them, while analyze and reconstruct
 * are left to subclasses.
 */
package kd.isc.iscb.util.script.statement;

import java.util.Map;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Statement;

/**
 * The elements of a statement with the engine, the parse-time names and the source position.
 */
abstract class AbstractStatement implements Statement {

	final LifeScriptEngine engine;
	final Map<String, Object> context;
	/**
	 * Not final, because subclasses that analyze in place, such as Arguments and Block, replace
	 * this array.
	 */
	Object[] elements;
	final int line;
	final int column;

	AbstractStatement(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int line, int column) {
		this.engine = engine;
		this.context = context;
		this.elements = elements;
		this.line = line;
		this.column = column;
	}

	@Override
	public int length() {
		return elements.length;
	}

	@Override
	public Object get(int index) {
		return elements[index];
	}

	@Override
	public int line() {
		return line;
	}

	@Override
	public int column() {
		return column;
	}

	@Override
	public LifeScriptEngine getEngine() {
		return engine;
	}

	@Override
	public Map<String, Object> getContext() {
		return context;
	}

	@Override
	public Object[] getElements() {
		// The array itself is returned, not a copy, so writes by a caller change this statement.
		return elements;
	}

	@Override
	public Object getImpl() {
		return this;
	}
}
