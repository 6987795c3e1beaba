/*
 * Parses the "#debug" directive into one of two runtime objects, using the source line recorded
 * when the builder was created. A lone "#debug" becomes an unconditional breakpoint (DebugRaiser).
 * "#debug #when cond" becomes a conditional breakpoint, and any other form becomes a
 * DebugLogEvaluator that logs the value of the rest of the statement.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StopAnalyzeElements;
import kd.isc.iscb.util.script.parser.ScriptReader;
import kd.isc.iscb.util.script.util.DummyIdentifier;

public class DebugBuilder implements Constructor, NotExpression, StopAnalyzeElements {

	/**
	 * Compared by identity in analyze, so only this exact instance marks the conditional form.
	 */
	public static final DummyIdentifier WHEN = new DummyIdentifier("#when");

	private int line;

	/**
	 * The line is read once, at construction, and is reused for every object analyze returns.
	 */
	DebugBuilder(ScriptReader reader) {
		this.line = reader.getLine();
	}

	@Override
	public String name() {
		return "#debug";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// The statement length picks the form. Length 1 gives an always-true breakpoint; length 2
		// logs operand 0 onward. A longer statement starting with WHEN uses operand 1 onward as
		// the condition; otherwise it too is logged.
		switch (statement.length()) {
		case 1:
			return new DebugRaiser(line, Boolean.TRUE);
		case 2:
			return new DebugLogEvaluator(Util.getTail(statement, pos, 0), line);
		default:
			if (pos.getOperand(statement, 0) == WHEN) {
				return new DebugRaiser(line, Util.getTail(statement, pos, 1));
			} else {
				return new DebugLogEvaluator(Util.getTail(statement, pos, 0), line);
			}
		}
	}
}
