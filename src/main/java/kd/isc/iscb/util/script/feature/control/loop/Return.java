/*
 * Reads the return keyword into a ReturnEvaluator that holds the value expression and the line.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;

/**
 * The return keyword: "return", "return x" or "return a, b" (a list).
 */
public class Return implements Constructor, NotExpression {

	@Override
	public String name() {
		return "return";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// One tail from operand 0 takes in the whole rest of the statement, so a comma-separated
		// value stays a single expression.
		return new ReturnEvaluator(Util.getTail(statement, pos, 0), statement.line());
	}
}
