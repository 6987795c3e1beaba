/*
 * Turns a case2 statement into a Case2Evaluator. The block is split into its
 * condition-and-statement candidates by Switch2.parseCandidates, and the statement's line goes
 * along.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.statement.Block;

/**
 * The case2 keyword: "case2 { condition : statement; ... default : statement; }".
 */
public class Case2 implements Constructor, StatementEnd, NotExpression {

	@Override
	public String name() {
		return "case2";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// Operand 0 must be the braced block; any other form fails this cast.
		Block block = (Block) pos.getOperand(statement, 0);
		return new Case2Evaluator(Switch2.parseCandidates(block), statement.line());
	}
}
