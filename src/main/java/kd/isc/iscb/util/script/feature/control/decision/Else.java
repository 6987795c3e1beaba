package kd.isc.iscb.util.script.feature.control.decision;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.statement.Block;
import kd.isc.iscb.util.script.statement.Invocation;

/**
 * The else keyword. Standing alone, as before "if", its statement is the KEYWORD itself; otherwise
 * the statement is [KEYWORD, false body], the body being a block or the rest of the statement.
 */
public class Else implements Constructor, StatementStart, StatementEnd, NotExpression {

	public static final Else KEYWORD = new Else();

	private Else() {
	}

	@Override
	public String name() {
		return "else";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return new StatementBuilder() {
			@Override
			public Object build(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
					StatementEnd terminator, List<Object> elements, boolean isBlock) {
				if (elements.size() == 1) {
					return KEYWORD;
				}
				Object body = elements.get(1);
				if (elements.size() > 2 || !(body instanceof Block)) {
					body = new Invocation(engine, context, line, column, null, elements.subList(1, elements.size()),
							false);
				}
				return new Invocation(engine, context, line, column, terminator, Arrays.asList(KEYWORD, body),
						isBlock);
			}
		};
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}

	/**
	 * Reached only by an else with no if before it.
	 */
	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		throw new ScriptException(String.format(
				ResManager.loadKDString("else之前没有if，行号：%s", "Else_0", "isc-iscb-util"), statement.line()));
	}
}
