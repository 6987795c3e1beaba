package kd.isc.iscb.util.script.feature.control.loop;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;

/**
 * The break and continue keywords. They raise a signal that stops the enclosing blocks up to the
 * nearest loop, which takes it.
 */
public final class Jump implements Constructor, NotExpression {

	public static final Jump BREAK = new Jump("break", For.BREAK);

	public static final Jump CONTINUE = new Jump("continue", For.CONTINUE);

	private final String name;
	private final int signal;

	private Jump(String name, int signal) {
		this.name = name;
		this.signal = signal;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Object analyze(Statement statement, Position pos) {
		return new Evaluator() {
			@Override
			public Object eval(ScriptContext ctx) {
				Util.setSignal(ctx, signal);
				return null;
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}
}
