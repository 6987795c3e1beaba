/*
 * Folds else clauses into the Decision that comes before them in a statement's elements. A
 * statement with no else after its first element passes through unchanged. Otherwise joinElse
 * walks the elements from the end, and the remaining ones are rebuilt into a new statement.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Statement;

public class IfElseAnalyzer implements Analyzer {
	public static final Analyzer INS = new IfElseAnalyzer();

	private IfElseAnalyzer() {
	}

	@Override
	public Object analyze(Statement statement) throws ScriptException {
		if (hasElse(statement))
			return processElse(statement);

		return statement;
	}

	private Object processElse(Statement statement) throws ScriptException {
		Object[] result = new Object[statement.length()];
		int start = joinElse(statement, result);

		Object[] buffer = new Object[result.length - start];
		System.arraycopy(result, start, buffer, 0, buffer.length);

		return statement.reconstruct(buffer);
	}

	/**
	 * Fills result from right to left and returns the first filled index. An else statement
	 * supplies its own element 1 as the false body. A bare else keyword takes the neighbour
	 * already placed at result[start], and the Decision then overwrites that slot, so "if A else
	 * if B" becomes one Decision whose false body is the inner if. In both cases the if at i-1 is
	 * consumed as well.
	 */
	private int joinElse(Statement statement, Object[] result) throws ScriptException {
		int start = result.length;

		for (int i = result.length - 1; i >= 0;) {
			Object el = statement.get(i);

			if (isElseStatement(el)) {
				Object falseBody = ((Statement) el).get(1);
				Decision decision = getDecision(statement, i);
				decision.set(analyze(falseBody));
				el = decision;
				i -= 2;
				start--;
			} else if (el == Else.KEYWORD) {
				Decision decision = getDecision(statement, i);
				decision.set(analyze(result[start]));
				el = decision;
				i -= 2;
			} else {
				start--;
				i--;
			}

			result[start] = el;
		}

		return start;
	}

	/**
	 * A false body still unanalyzed, such as the if after a bare else, is analyzed here.
	 */
	private static Object analyze(Object body) throws ScriptException {
		return body instanceof Statement ? ((Statement) body).analyze() : body;
	}

	/**
	 * The element before the else must analyze to a Decision; otherwise a ScriptException names
	 * it.
	 */
	private Decision getDecision(Statement statement, int i) throws ScriptException {
		Object tmp = statement.get(i - 1);
		if (tmp instanceof Statement)
			tmp = ((Statement) tmp).analyze();

		if (tmp instanceof Decision) {
			return (Decision) tmp;
		} else {
			throw new ScriptException(tmp + " is not if statement!");
		}
	}

	private boolean hasElse(Statement statement) {
		for (int i = 1; i < statement.length(); i++) {
			Object el = statement.get(i);
			if (isElseStatement(el) || el == Else.KEYWORD)
				return true;
		}
		return false;
	}

	private boolean isElseStatement(Object el) {
		if (!(el instanceof Statement))
			return false;
		Statement s = (Statement) el;
		if (s.length() == 0)
			return false;
		if (s.get(0) == Else.KEYWORD)
			return true;
		return false;
	}

	@Override
	public int priority() {
		return -1;
	}
}
