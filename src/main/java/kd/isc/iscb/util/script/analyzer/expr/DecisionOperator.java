/*
 * Rewrites conditionals of the form condition ? a : b inside a flat element array into If nodes,
 * in place, until nothing changes. Each pass takes the rightmost '?' and the first ':' after it.
 * It builds an If from the surrounding operands, stores it where the condition was and shifts the
 * later elements left by four. precheck separately rejects a statement that mixes '?' with an
 * assignment element.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.util.Map;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.feature.control.decision.If;
import kd.isc.iscb.util.script.feature.op.store.Assign;

public class DecisionOperator {

	/**
	 * Five elements is the shortest conditional. For example, [a, ?, b, :, c, ?, d, :, e] first
	 * becomes [a, ?, b, :, If(c,d,e)] and then [If(a,b,If(c,d,e))], so nested conditionals group
	 * to the right.
	 */
	public static int process(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int len) throws ScriptException {
		if (len < 5) {
			return len;
		}
		while (true) {
			int newLen = processOnePass(engine, context, elements, len);
			if (newLen == len || newLen < 5) {
				return newLen;
			}
			len = newLen;
		}
	}

	private static int processOnePass(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int len) throws ScriptException {
		int question = findQuestion(elements, len);
		if (question < 0) {
			return len;
		}
		int alter = findAlternatives(elements, question, len);
		if (alter < 0) {
			return len;
		}
		checkDistance(elements, question, alter);
		Object s = createInvocation(engine, context, elements, len, question, alter);
		elements[question - 1] = s;
		len = packArray(elements, len, question);
		return len;
	}

	/**
	 * The true branch must be exactly one element, so anything else between '?' and ':' is an
	 * error.
	 */
	private static void checkDistance(Object[] elements, int question, int alter) throws ScriptException {
		if (alter - question != 2)
			throw new ScriptException("There are some invalid operators between '" + elements[question] + "' and '" + elements[alter] + "'");
	}

	/**
	 * Removes the four slots at question..question+3 ('?', true part, ':' and false part) by
	 * moving every later element left.
	 */
	private static int packArray(Object[] elements, int len, int question) {
		len -= 4;
		for (int i = question; i < len; i++) {
			elements[i] = elements[i + 4];
		}
		return len;
	}

	private static Object createInvocation(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int len, int question, int alter)
			throws ScriptException {
		Object condition = Util.getPriorElement(elements, question - 1);
		Util.checkOperand(condition);
		Object truePart = elements[question + 1];
		Util.checkOperand(truePart);
		Object falsePart = Util.getNextElement(elements, alter + 1, len);
		Util.checkOperand(falsePart);
		return If.create(engine, context, -1, -1, condition, truePart, falsePart);
	}

	private static int findQuestion(Object[] elements, int len) {
		for (int i = len - 1; i >= 0; i--) {
			if (elements[i] == Operator.QUESTION) {
				return i;
			}
		}
		return -1;
	}

	private static int findAlternatives(Object[] elements, int question, int len) {
		for (int i = question + 1; i < len; i++) {
			if (elements[i] == Operator.COLON) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans the raw statement and throws if it holds both a '?' and an Assign element. The message
	 * asks for the conditional to be put in parentheses and includes the statement's line.
	 */
	static void precheck(Statement smt) {
		boolean hasAssign = false;
		boolean hasQuestion = false;
		for (int i = 0, j = smt.length(); i < j; i++) {
			Object e = smt.get(i);
			if (e == Operator.QUESTION) {
				hasQuestion = true;
			} else if (e instanceof Assign) {
				hasAssign = true;
			}
		}
		if (hasQuestion && hasAssign) {
			throw new IscBizException(String.format(ResManager.loadKDString("'?:'表达式部分必须置于括号中，行号：'%s'。", "DecisionOperator_1", "isc-iscb-util"), smt.line()));
		}
	}
}
