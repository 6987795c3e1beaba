/*
 * Folds single-operand operators into Invocation nodes in place and returns the new length. Suffix
 * operators are folded first in a left-to-right pass. Prefix operators follow in a right-to-left
 * pass that builds its output at the tail of the array and then shifts it to the front. Util
 * decides from each operator's type bits which role it plays at its position.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.analyzer.ConstructorAnalyzer;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.statement.Invocation;

public class MonoOperator {

	public static int process(LifeScriptEngine engine,
			Map<String, Object> context, Object[] elements, int len, Statement smt)
			throws ScriptException {

		int line = smt.line();
		return process(engine, context, elements, len, line);
	}

	public static int process(LifeScriptEngine engine,
			Map<String, Object> context, Object[] elements, int len, int line)
			throws ScriptException {

		len = processSuffixMonoOperator(engine, context, elements, len, line);
		len = processPrefixMonoOperator(engine, context, elements, len, line);

		return len;
	}

	private static int processPrefixMonoOperator(LifeScriptEngine engine,
			Map<String, Object> context, Object[] elements, int len, int line)
			throws ScriptException {

		if (len < 2) {
			return len;
		}

		// p marks the start of finished output at the tail. For -, -, x with len 3 and a
		// prefix-typed '-', x stays in slot 2, i=1 wraps it as {-, x}, i=0 wraps that again, and
		// the result moves to slot 0 for length 1.
		int p = len - 1;
		for (int i = len - 2; i >= 0; i--) {
			Object current = elements[i];
			if (current instanceof Operator) {
				Operator op = (Operator) current;
				// The element at i-1 is checked as the prior; this pass has not touched it yet.
				if (Util.isPrefixMonoOperator(op, elements, i - 1)) {
					Object next = Util.getNextElement(elements, p, len);
					if (op instanceof Constructor) {
						
						elements[p] = ConstructorAnalyzer.INS.analyze(new Invocation(engine, context,
										new Object[] { op, next }, line));
						
					} else {
						Util.checkOperand(next);
						elements[p] = new Invocation(engine, context,
								new Object[] { op, next }, line);
					}

				} else {
					p--;
					elements[p] = current;
				}

			} else {
				p--;
				elements[p] = current;
			}
		}

		if (p > 0) {
			// shift the remaining elements to the front
			len -= p;
			for (int i = 0; i < len; i++) {
				elements[i] = elements[i + p];
			}

			return len;
		} else {
			return len;
		}
	}

	private static int processSuffixMonoOperator(LifeScriptEngine engine,
			Map<String, Object> context, Object[] elements, int len, int line)
			throws ScriptException {

		if (len < 2) {
			return len;
		}

		int p = 0;
		for (int i = 1; i < len; i++) {
			Object current = elements[i];
			if (current instanceof Operator) {
				Operator op = (Operator) current;
				if (Util.isSuffixMonoOperator(op, elements, p)) {
					Object prior = Util.getPriorElement(elements, p);
					// Throws a ScriptException when the prior is an operator, which can happen for
					// operators typed as suffix only.
					Util.checkOperand(prior);
					// A Constructor operator is placed after its operand, {prior, op}; other
					// operators come first, {op, prior}.
					if (op instanceof Constructor) {
						
						elements[p] = ConstructorAnalyzer.INS.analyze(new Invocation(engine, context,
								new Object[] { prior, op }, line));
						
					} else {
						elements[p] = new Invocation(engine, context,
								new Object[] { op, prior }, line);
					}

				} else {
					p++;
					elements[p] = current;
				}

			} else {
				p++;
				elements[p] = current;
			}
		}

		return p + 1;
	}
}
