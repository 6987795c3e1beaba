/*
 * Builds the finally clause while the script is read. The elements [finally, block] become a
 * FinallyPart, whose block is analyzed later with the rest of the try statement. KEYWORD is the
 * only instance.
 */
package kd.isc.iscb.util.script.feature.control.err;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.statement.Block;

/**
 * The finally keyword: "finally {...}" gives a FinallyPart.
 */
public class Finally implements StatementStart, StatementEnd {

	public static final Finally KEYWORD = new Finally();

	private Finally() {
	}

	@Override
	public String toString() {
		return "finally";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return new StatementBuilder() {
			@Override
			public Object build(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
					StatementEnd terminator, List<Object> elements, boolean isBlock) {
				// Element 1 must be the block; any other form fails the cast, and elements after
				// it are not read.
				return new FinallyPart((Block) elements.get(1));
			}
		};
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}
}
