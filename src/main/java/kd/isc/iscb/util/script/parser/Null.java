package kd.isc.iscb.util.script.parser;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Evaluator;

/**
 * The null keyword. It is an element of its own, so "not null" and "is null" can see it, and it
 * evaluates to null.
 */
public final class Null implements Evaluator {

	public static final Null KEYWORD = new Null();

	private Null() {
	}

	@Override
	public Object eval(ScriptContext ctx) {
		return null;
	}

	@Override
	public String toString() {
		return "null";
	}
}
