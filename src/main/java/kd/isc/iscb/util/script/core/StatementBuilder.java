/*
 * Turns a parsed statement's elements into its object. The shared INVOCATION builder passes every
 * argument unchanged to a new Invocation and never throws.
 */
package kd.isc.iscb.util.script.core;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.statement.Invocation;

/**
 * Builds the object of a statement from its parsed elements; element 0 is the keyword.
 */
public interface StatementBuilder {

	StatementBuilder INVOCATION = new StatementBuilder() {
		@Override
		public Object build(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
				StatementEnd terminator, List<Object> elements, boolean isBlock) {
			return new Invocation(engine, context, line, column, terminator, elements, isBlock);
		}
	};

	/**
	 * The terminator and isBlock flag arrive as the parser found them; an implementation may
	 * reject the elements with a ScriptException.
	 */
	Object build(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
			StatementEnd terminator, List<Object> elements, boolean isBlock) throws ScriptException;
}
