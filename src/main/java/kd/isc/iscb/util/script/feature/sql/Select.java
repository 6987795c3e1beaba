package kd.isc.iscb.util.script.feature.sql;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.core.StopAnalyzeElements;

/**
 * The "select" keyword. The statement it heads is read with SQL quoting and, left unanalyzed,
 * turned by SelectParser into a SelectExecutor.
 */
public class Select implements Constructor, StatementStart, StopAnalyzeElements {

	@Override
	public String name() {
		return "select";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return null;
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return SqlLiteralBuilder.INS;
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		return new SelectParser(statement).parse();
	}

	@Override
	public String toString() {
		return name();
	}
}
