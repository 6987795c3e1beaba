package kd.isc.iscb.util.script.analyzer.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.analyzer.ConstructorAnalyzer;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StopAnalyzeElements;
import kd.isc.iscb.util.script.feature.control.loop.RangeConstructor;
import kd.isc.iscb.util.script.parser.Terminator;
import kd.isc.iscb.util.script.statement.Arguments;
import kd.isc.iscb.util.script.statement.Block;
import kd.isc.iscb.util.script.statement.Invocation;

/**
 * Turns the elements of one statement into the element that is evaluated. Bracketed parts are
 * analyzed first, then member access, prefix and suffix operators, infix operators, "?:" and
 * ':' fold in that order, and commas split what is left into values.
 */
public final class StatementAnalyzer {

	private StatementAnalyzer() {
	}

	/**
	 * A statement headed by a keyword that is not an expression, or holding an element that stops
	 * analysis, goes whole to its constructor. Several comma-separated values give a list.
	 */
	public static Object analyze(Statement smt) throws ScriptException {
		Object[] elements = smt.getElements().clone();
		if (elements.length == 0) {
			return null;
		}
		Object head = elements[0];
		if (head instanceof Constructor) {
			boolean stop = kd.isc.iscb.util.script.Util.find(smt, StopAnalyzeElements.class) >= 0;
			if (stop || head instanceof NotExpression || elements.length == 1) {
				if (!stop) {
					analyzeNested(elements);
				}
				return ConstructorAnalyzer.INS.analyze(smt.reconstruct(elements));
			}
		}
		Object[] values = process(smt, elements);
		if (values.length == 0) {
			return null;
		}
		return values.length == 1 ? values[0] : new ListConstructor(values);
	}

	/**
	 * One value per comma-separated part, as in an argument list.
	 */
	public static Object[] analyzeParts(Statement smt) throws ScriptException {
		return process(smt, smt.getElements().clone());
	}

	/**
	 * [] is the empty list, [a .. b] a range, and otherwise each part is an item.
	 */
	public static Object analyzeList(Statement smt) throws ScriptException {
		Object[] values = process(smt, smt.getElements().clone());
		Object[] items = values;
		if (values.length > 1 || (values.length == 1 && !(values[0] instanceof RangeConstructor.RangeBuilder))) {
			// the items are wrapped in a statement, so a single call stays one item
			items = new Object[] { new Arguments(smt.getEngine(), smt.getContext(), values, smt.line(),
					smt.column(), null) };
		}
		return ListConstructor.create(smt.reconstruct(items));
	}

	private static void analyzeNested(Object[] elements) throws ScriptException {
		for (int i = 0; i < elements.length; i++) {
			Object e = elements[i];
			if (e instanceof Arguments || e instanceof Block
					|| (e instanceof Invocation && ((Invocation) e).terminator() == Terminator.BRACKET)) {
				elements[i] = ((Statement) e).analyze();
			}
		}
	}

	private static Object[] process(Statement smt, Object[] elements) throws ScriptException {
		DecisionOperator.precheck(smt);
		analyzeNested(elements);
		for (int i = 0; i < elements.length; i++) {
			// {} in an expression is an empty map
			if (elements[i] instanceof Block && ((Block) elements[i]).length() == 0) {
				elements[i] = new MapConstructor(new Object[0][], smt.line());
			}
		}
		LifeScriptEngine engine = smt.getEngine();
		Map<String, Object> context = smt.getContext();
		int len = MemberAccess.process(engine, context, elements, elements.length, smt);
		for (int i = 0; i < len; i++) {
			elements[i] = kd.isc.iscb.util.script.Util.unwrap(elements[i]);
		}
		len = MonoOperator.process(engine, context, elements, len, smt);
		len = DualOperator.process(engine, context, elements, len, Integer.MAX_VALUE - 1, smt);
		len = DecisionOperator.process(engine, context, elements, len);
		len = ColonOperator.process(engine, context, smt, elements, len);
		return split(smt, elements, len);
	}

	private static Object[] split(Statement smt, Object[] elements, int len) throws ScriptException {
		List<Object> values = new ArrayList<Object>();
		if (len == 0) {
			return values.toArray();
		}
		int start = 0;
		for (int i = 0; i <= len; i++) {
			if (i == len || elements[i] == Operator.COMMA) {
				values.add(getPart(smt, elements, start, i));
				start = i + 1;
			}
		}
		return values.toArray();
	}

	private static Object getPart(Statement smt, Object[] elements, int start, int end) throws ScriptException {
		if (end == start) {
			return null;
		}
		if (end - start == 1) {
			return elements[start];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			sb.append(elements[i]).append(' ');
		}
		String message = String.format(ResManager.loadKDString("表达式“%1$s”有误，行号：%2$s", "StatementAnalyzer_1",
				"isc-iscb-util"), sb.toString().trim(), smt.line());
		throw new ScriptException(message, null, smt.line());
	}
}
