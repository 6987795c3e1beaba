package kd.isc.iscb.util.script.core;

import javax.script.ScriptException;

/**
 * An element that builds its own node at analysis time from the statement it heads or ends.
 */
public interface Constructor {

	String name();

	Object analyze(Statement statement, Position pos) throws ScriptException;

	/**
	 * Where the constructor stands in the statement. Its operands are the other elements.
	 */
	enum Position {
		/** first element: operand i is element i + 1 */
		HEADER {
			@Override
			public Object getOperand(Statement statement, int index) {
				return statement.get(index + 1);
			}
		},
		/** last element: operand i is element i */
		TAIL {
			@Override
			public Object getOperand(Statement statement, int index) {
				return statement.get(index);
			}
		};

		public abstract Object getOperand(Statement statement, int index);
	}
}
