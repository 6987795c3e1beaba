/*
 * Implements the throw statement, whose evaluation always ends in an exception built from the
 * value of the rest of the statement. Exception values are wrapped as a script runtime error.
 * Strings or null become the message of a business exception, and any other value is turned into
 * JSON text through toMessage.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json2;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StopAnalyzeElements;
import kd.isc.iscb.util.script.misc.Const;

public class Throw implements Constructor, Identifier, NotExpression, StopAnalyzeElements {

	public static final Const<Boolean> DISABLE_CODED_MESSAGE = new Const<Boolean>(false);

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "throw";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object result = Util.getTail(statement, pos, 0);
		return createEvaluator(result);
	}

	private Object createEvaluator(final Object result) {
		return new Evaluator() {
			@Override
			public Object eval(ScriptContext ctx) {
				Object value = Util.eval(ctx, result);
				// Only Exception subclasses are wrapped, so an Error value falls to the last
				// branch and is serialized with Json2.
				if (value instanceof Exception) {
					throw CommonError.SCRIPT_RUNTIME_ERROR.wrap((Throwable) value);
				} else if (value == null || value instanceof CharSequence) {
					String message = D.s(value);
					// If D.s gives no text, a NullPointerException is thrown instead of a business
					// exception with no message.
					if (message == null) {
						throw new NullPointerException("{Message is empty.}");
					}
					throw new IscBizException(message);
				} else {
					throw new IscBizException(toMessage(value));
				}
			}

			@Override
			public String toString() {
				return "throw " + result;
			}
		};
	}

	/**
	 * CharSequence values are used as text and every other value goes through Json2.toString.
	 */
	public static String toMessage(Object value) {
		String message;
		if (value instanceof CharSequence) {
			message = value.toString();
		} else {
			message = Json2.toString(value);
		}
		return message;
	}

}
