/*
 * Builds the catch clause while the script is read. The elements [catch, (alias), block] are
 * packed into a CatchPart, which only later analyzes its block into a CatchEvaluator. KEYWORD is
 * the only instance, because the constructor is private.
 */
package kd.isc.iscb.util.script.feature.control.err;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.statement.Arguments;
import kd.isc.iscb.util.script.statement.Block;

/**
 * The catch keyword: "catch (e) {...}" gives a CatchPart.
 */
public class Catch implements StatementStart, StatementEnd {

	public static final Catch KEYWORD = new Catch();

	private Catch() {
	}

	@Override
	public String toString() {
		return "catch";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return new StatementBuilder() {
			@Override
			public Object build(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
					StatementEnd terminator, List<Object> elements, boolean isBlock) {
				// Like try, any other form fails the casts, which the parser reports as a grammar error.
				Identifier alias = (Identifier) ((Arguments) elements.get(1)).get(0);
				// Element 2 must be the block itself; anything after it is not read.
				return new CatchPart(alias.name(), (Block) elements.get(2));
			}
		};
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}
}
