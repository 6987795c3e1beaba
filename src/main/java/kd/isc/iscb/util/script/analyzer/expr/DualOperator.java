/*
 * Folds infix operators in a flat element array into single expression nodes, in place, by
 * precedence. Each pass picks the tightest-binding operator within the minPriority limit and joins
 * it with its two neighbours into one node, then shifts the rest left by two. Passes repeat until
 * nothing changes or fewer than three elements remain.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.analyzer.ConstructorAnalyzer;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.statement.Invocation;

public class DualOperator {

	public static int process(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int len, int minPriority, Statement smt) throws ScriptException {
		int line = smt.line();
		return process(engine, context, elements, len, minPriority, line);
	}

	public static int process(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int len, int minPriority, int line) throws ScriptException {
		if (len < 3) {
			return len;
		}
		// Example: [a, +, b, *, c], where * has the smaller priority number. The first pass gives
		// [a, +, (b*c)] and the second gives [(a+(b*c))].
		while (true) {
			int newLen = processOnePass(engine, context, elements, len, minPriority, line);
			if (newLen == len || newLen < 3) {
				return newLen;
			}
			len = newLen;
		}
	}

	private static int processOnePass(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int len, int minPriority, int line)
			throws ScriptException {
		int index = findMaxProrityPosition(elements, len, minPriority);
		if (index < 0) {
			return len;
		}
		Object prior = Util.getPriorElement(elements, index - 1);
		Object next = Util.getNextElement(elements, index + 1, len);
		Util.checkOperand(prior);
		Util.checkOperand(next);
		Object op = elements[index];
		Object e;
		// A Constructor operator is rebuilt as an invocation statement [op, prior, next] and
		// handed to ConstructorAnalyzer; any other operator becomes a DualInvoker.
		if (op instanceof Constructor) {
			Statement s = new Invocation(engine, context, new Object[] { op, prior, next }, line);
			e = ConstructorAnalyzer.INS.analyze(s);
		} else {
			e = new DualInvoker(op, prior, next, line);
		}
		elements[index - 1] = e;
		len -= 2;
		for (; index < len; index++) {
			elements[index] = elements[index + 2];
		}
		return len;
	}

	/**
	 * A smaller priority number binds tighter. Every operator in the run must have the infix bit
	 * 0x4 set, even those outside the limit. Ties keep the leftmost operator unless its type is
	 * 12. The result is -1 when the best priority is above minPriority.
	 */
	private static int findMaxProrityPosition(Object[] elements, int len, int minPriority) throws ScriptException {
		int max = Integer.MAX_VALUE;
		int pos = -1;
		for (int i = 0; i < len; i++) {
			Object el = elements[i];
			if (el instanceof Operator) {
				Operator op = (Operator) el;
				if ((op.type() & 0x4) == 0) {
					throw new IscBizException("'" + op.name() + "' is not an infix operator.");
				}
				int priority = op.priority();
				if (priority < max) {
					max = priority;
					pos = i;
				} else if ((priority == max) && (op.type() == 12)) {
					// right-associative operators of equal priority: take the last one
					pos = i;
				}
			}
		}
		return max > minPriority ? -1 : pos;
	}
}
