/*
 * Helpers shared by the expression folders: neighbour lookups that return null out of range,
 * operand tests, and reading an Operator's type bits to decide whether it acts as prefix or suffix
 * at a position.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Operator;

class Util {

	/** prior element */
	static Object getPriorElement(Object[] elements, int p) {
		return p < 0 ? null : elements[p];
	}

	static Object getNextElement(Object[] elements, int i, int len) {
		return i < len ? elements[i] : null;
	}

	static void checkOperand(Object el) throws ScriptException {
		if (!isOperand(el)) {
			throw new ScriptException("'" + el + "' is not an operand!");
		}
	}

	/**
	 * Null and any Operator are not operands; everything else is.
	 */
	static boolean isOperand(Object el) {
		if (el == null) {
			return false;
		}
		if (el instanceof Operator) {
			return false;
		}

		return true;
	}

	/**
	 * Bit 1 permits prefix use; if bit 4 is also set, it counts as prefix only when no operand
	 * precedes it.
	 */
	static boolean isPrefixMonoOperator(Operator op, Object[] elements, int p) {
		if ((op.type() & 1) == 0) {
			return false;
		}
		if ((op.type() & 4) != 0) {
			Object prior = getPriorElement(elements, p);
			if (isOperand(prior)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Bit 2 permits suffix use; if bit 1 is also set, it counts as suffix only when an operand
	 * precedes it.
	 */
	static boolean isSuffixMonoOperator(Operator op, Object[] elements, int p) {
		if ((op.type() & 2) == 0) {
			return false;
		}
		if ((op.type() & 1) != 0) {
			Object prior = getPriorElement(elements, p);
			if (!isOperand(prior)) {
				return false;
			}
		}

		return true;
	}
}
