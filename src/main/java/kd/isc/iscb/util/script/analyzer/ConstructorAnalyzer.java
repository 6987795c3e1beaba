package kd.isc.iscb.util.script.analyzer;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Constructor.Position;
import kd.isc.iscb.util.script.core.Statement;

/**
 * Hands a statement to the constructor at its head, or else at its end, and gives what that
 * constructor builds.
 */
public final class ConstructorAnalyzer {

	public static final ConstructorAnalyzer INS = new ConstructorAnalyzer();

	private ConstructorAnalyzer() {
	}

	public Object analyze(Statement statement) throws ScriptException {
		int length = statement.length();
		Object head = length > 0 ? statement.get(0) : null;
		if (head instanceof Constructor) {
			return ((Constructor) head).analyze(statement, Position.HEADER);
		}
		Object tail = length > 0 ? statement.get(length - 1) : null;
		if (tail instanceof Constructor) {
			return ((Constructor) tail).analyze(statement, Position.TAIL);
		}
		throw new ScriptException("No constructor in " + statement + " line : " + statement.line());
	}
}
