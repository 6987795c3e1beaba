package kd.isc.iscb.util.script.feature.control.decision;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;

/**
 * The if keyword: "if (condition) body". The body is a block or the rest of the statement; an
 * else after it is folded in by IfElseAnalyzer.
 */
public class If implements Constructor, StatementEnd, NotExpression {

	@Override
	public String name() {
		return "if";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object condition = Util.getElement(statement, pos, 0);
		Object body = Util.getTail(statement, pos, 1);
		return new Decision(condition, body, statement.line());
	}

	/**
	 * The node of "condition ? truePart : falsePart".
	 */
	public static Object create(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
			Object condition, Object truePart, Object falsePart) {
		return new Decision(condition, truePart, line).set(falsePart);
	}
}
