package kd.isc.iscb.util.script.core;

import javax.script.ScriptException;

/**
 * Rewrites the statements of a block before they are analyzed one by one. It returns the same
 * statement when nothing applies, a rebuilt statement, or a final evaluator.
 */
public interface Analyzer {

	/**
	 * The "default" keyword, compared by identity. It is not an Evaluator, so it evaluates to
	 * itself.
	 */
	Object DEFAULT = new Object() {
		@Override
		public String toString() {
			return "default";
		}
	};

	Object analyze(Statement statement) throws ScriptException;

	int priority();
}
