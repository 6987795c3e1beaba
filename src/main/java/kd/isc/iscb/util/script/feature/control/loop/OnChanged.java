/*
 * Implements the on_changed statement. Each run evaluates an expression and runs the body only
 * when the value differs from the one stored on the previous run, then stores the new value. The
 * stored value lives in the script context under a key made once per analyzed statement, so two
 * on_changed statements never read each other's state.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import java.util.UUID;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.misc.Hash;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.feature.op.compare.Equals;
import kd.isc.iscb.util.script.parser.Null;

public class OnChanged implements Constructor, StatementStart, StatementEnd, NotExpression {

	@Override
	public String name() {
		return "on_changed";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return StatementBuilder.INVOCATION;
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		return new Evaluator() {

			private Object expr;

			private Object body;

			private String key;

			{
				this.expr = pos.getOperand(statement, 0);
				this.body = pos.getOperand(statement, 1);
				// A random UUID hashed once per analysis gives the context key, so each analyzed
				// statement keeps its own last value.
				this.key = Hash.mur16(UUID.randomUUID());
			}

			@Override
			public Object eval(ScriptContext ctx) {
				Object current = evalCurrent(ctx);
				Object original = Util.get(ctx, key);
				// An unchanged value skips both the store and the body and yields null.
				if (Equals.equals(current, original)) {
					return null;
				}
				Util.set(ctx, key, current);
				return Util.eval(ctx, body);
			}

			private Object evalCurrent(ScriptContext ctx) {
				Object current = Util.eval(ctx, expr);
				// A null result is replaced by Null.KEYWORD, so a null value is stored and
				// compared as a real value rather than left as null.
				if (current == null) {
					current = Null.KEYWORD;
				}
				return current;
			}

		};
	}

}
