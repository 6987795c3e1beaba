/*
 * Defines the `..` operator. Analysis turns its two operands into a RangeBuilder. At evaluation
 * the builder evaluates both ends and yields an integer RangeIterator when both are numbers, a
 * ValueRange when both are otherwise comparable, and an exception for anything else.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.data.ValueRange;

public class RangeConstructor implements Constructor, Operator {

	@Override
	public String name() {
		return "..";
	}

	@Override
	public int type() {
		return 4;
	}

	@Override
	public int priority() {
		return 20;
	}

	@Override
	public String toString() {
		return "..";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object start = Util.getElement(statement, pos, 0);
		Object end = Util.getElement(statement, pos, 1);
		return new RangeBuilder(start, end);
	}

	public static class RangeBuilder implements Evaluator {

		private Object start;

		private Object end;

		public RangeBuilder(Object start, Object end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public Object eval(ScriptContext ctx) {
			Object startValue = Util.eval(ctx, start);
			Object endValue = Util.eval(ctx, end);
			if (startValue instanceof Number && endValue instanceof Number) {
				// Numeric ends are truncated with intValue, e.g. 1.9 .. 4 iterates 1, 2, 3, 4,
				// while the original 1.9 and 4 are kept for toString and the bounds.
				int start = ((Number) startValue).intValue();
				int end = ((Number) endValue).intValue();
				return new RangeIterator(start, end, startValue, endValue);
			}
			// Reached only when at least one end is not a Number, and both ends must still be
			// Comparable.
			if (startValue instanceof Comparable && endValue instanceof Comparable) {
				return new ValueRange<Comparable>((Comparable) startValue, (Comparable) endValue);
			}
			// The message shows the evaluated ends, not the source expressions.
			throw new UnsupportedOperationException("[" + startValue + " .. " + endValue + "]");
		}

		@Override
		public String toString() {
			return start + " .. " + end;
		}

	}

}
