/*
 * Singleton keyword for try. Its statement builder turns the keyword plus the Block that follows
 * into a TryPart, which TryCatchFinallyAnalyzer later pairs with catch and finally parts. Its
 * Constructor analyze is not meant to be reached and throws.
 */
package kd.isc.iscb.util.script.feature.control.err;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.core.StopAnalyzeElements;
import kd.isc.iscb.util.script.statement.Block;

public class Try implements Constructor, StatementStart, StatementEnd, StopAnalyzeElements {
	/**
	 * Shared instance; the constructor is private, so this is the only one.
	 */
	public final static Constructor KEYWORD = new Try();

	private Try() {
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "try";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return new StatementBuilder() {
			@Override
			public Object build(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
					StatementEnd terminator, List<Object> elements, boolean isBlock) throws ScriptException {
				// Expects a Block right after the keyword; any other element fails the cast, which
				// the parser reports as a grammar error with the line.
				Block body = (Block) elements.get(1);
				return new TryPart(body);
			}
		};
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}

	@Override
	public Object analyze(Statement s, Position pos) throws ScriptException {
		// Always throws UnsupportedOperationException. The localized message carries the
		// statement, position and line, so an unexpected call can be traced.
		String message = String.format(
				ResManager.loadKDString("此方法不应该被调用，请将脚本提交给集成云分析原因并获取处理办法。语句：%1$s；位置：%2$s；行号：%3$s",
						"Try_3", "isc-iscb-util"), s, pos, s.line());
		throw new UnsupportedOperationException(message);
	}
}
