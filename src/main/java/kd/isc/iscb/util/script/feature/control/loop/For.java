package kd.isc.iscb.util.script.feature.control.loop;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.ListConstructor;
import kd.isc.iscb.util.script.analyzer.expr.MapConstructor;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.feature.control.stream.Utils;
import kd.isc.iscb.util.script.statement.Block;

/**
 * The for keyword:
 * <pre>
 * for (x : source) body        each element of a list, array, iterator or range; a map gives
 *                              [key, value] lists, so for ([k, v] : map) takes them apart
 * for ([a, b] : [s1, s2]) body the lists in step (Visit)
 * for (condition) body         while the condition holds
 * </pre>
 * break and continue act on the nearest loop; a return leaves the loop with its value.
 */
public class For implements Constructor, StatementEnd, NotExpression {

	static final int BREAK = 1;

	static final int CONTINUE = 2;

	/** raised by ReturnEvaluator */
	static final int RETURN = Integer.MAX_VALUE;

	@Override
	public String name() {
		return "for";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object head = Util.getElement(statement, pos, 0);
		Object afterHead = statement.length() > 2 ? pos.getOperand(statement, 1) : null;
		if (head instanceof MapConstructor && ((MapConstructor) head).size() == 1) {
			MapConstructor map = (MapConstructor) head;
			Object alias = map.getKey(0);
			if (alias instanceof ListConstructor && map.getValue(0) instanceof ListConstructor) {
				return Visit.analyze(statement, pos);
			}
			if (alias instanceof Storer) {
				return new Each((Storer) alias, map.getValue(0), createBody(statement, pos, afterHead),
						handleNextStatement(statement, pos, afterHead), statement.line());
			}
		}
		return new While(head, createBody(statement, pos, afterHead), handleNextStatement(statement, pos, afterHead),
				statement.line());
	}

	/**
	 * The block after the head, or else the rest of the statement.
	 */
	static Object createBody(Statement statement, Position pos, Object afterHead) throws ScriptException {
		return afterHead instanceof Block ? afterHead : Util.getTail(statement, pos, 1);
	}

	/**
	 * What follows the body block in the statement, or null.
	 */
	static Object handleNextStatement(Statement statement, Position pos, Object afterHead) throws ScriptException {
		return afterHead instanceof Block ? Util.getTail(statement, pos, 2) : null;
	}

	/**
	 * Takes a break or continue raised by the body; a return stays raised for the enclosing blocks.
	 *
	 * @return whether the loop stops
	 */
	static boolean stop(ScriptContext ctx) {
		int signal = ((LifeScriptContext<?>) ctx).getSignal();
		if (signal == 0 || signal == RETURN) {
			return signal == RETURN;
		}
		Util.clearSignal(ctx);
		return signal == BREAK;
	}

	/**
	 * The value of a return in the body, or else that of the statement after the loop.
	 */
	static Object result(ScriptContext ctx, Object value, Object next) {
		return Util.isBreak(ctx) ? value : Util.eval(ctx, next);
	}

	private static final class Each extends DebuggableLoop implements Evaluator {
		private final Storer alias;
		private final Object next;

		Each(Storer alias, Object source, Object body, Object next, int line) {
			super(source, body, line);
			this.alias = alias;
			this.next = next;
		}

		@Override
		public Object eval(ScriptContext ctx) {
			Object source = Util.eval(ctx, getCondition(ctx));
			Object value = null;
			// a null source runs nothing
			if (source != null) {
				Iterator<?> it = source instanceof Map ? ((Map<?, ?>) source).entrySet().iterator()
						: Utils.createIterator(source);
				while (it.hasNext()) {
					((LifeScriptContext<?>) ctx).checkTimeout();
					Object e = it.next();
					if (source instanceof Map) {
						e = Arrays.asList(((Map.Entry<?, ?>) e).getKey(), ((Map.Entry<?, ?>) e).getValue());
					}
					alias.set(ctx, e);
					value = Util.eval(ctx, getBody(ctx));
					if (stop(ctx)) {
						break;
					}
				}
			}
			return result(ctx, value, next);
		}

		@Override
		public String toString() {
			return "for(" + alias + " : ...)";
		}
	}

	private static final class While extends DebuggableLoop implements Evaluator {
		private final Object next;

		While(Object condition, Object body, Object next, int line) {
			super(condition, body, line);
			this.next = next;
		}

		@Override
		public Object eval(ScriptContext ctx) {
			Object value = null;
			while (Util.test(getCondition(ctx), ctx)) {
				((LifeScriptContext<?>) ctx).checkTimeout();
				value = Util.eval(ctx, getBody(ctx));
				if (stop(ctx)) {
					break;
				}
			}
			return result(ctx, value, next);
		}

		@Override
		public String toString() {
			return "for(...)";
		}
	}
}
