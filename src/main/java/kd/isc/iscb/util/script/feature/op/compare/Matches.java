/*
 * Implements the "matches" predicate. The left operand must be a String, and the result is whether
 * the whole string matches the right operand. The right operand is either a compiled Pattern or a
 * regex string. A regex string is checked against the running program's context and then compiled
 * on every call. Any other right-hand type raises IscBizException.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import java.util.Collections;
import java.util.regex.Pattern;

import javax.script.ScriptContext;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;

public class Matches implements NativeFunction, Operator, Predicate {

	@Override
	public String toString() {
		return name();
	}

	public String name() {
		return "matches";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String a = (String) args[0];
		Object b = args[1];
		// A null subject matches only a null pattern, and no regex is compiled in that case.
		if (a == null) {
			if (b == null) {
				return true;
			}
			return false;
		}
		// ctx must be a LifeScriptContext, or this cast fails.
		Pattern pattern = getPattern((LifeScriptContext<?>) ctx, b);
		return pattern.matcher(a).matches();
	}

	private Pattern getPattern(LifeScriptContext<?> ctx, Object b) {
		Pattern pattern;
		// A ready Pattern is used as given and skips the string check.
		if (b instanceof Pattern) {
			pattern = (Pattern) b;
		} else if (b instanceof CharSequence) {
			String regex = b.toString();
			// A context without a program, as in a switch condition, runs the check with no switches.
			Util.checkPatternStr(ctx.getProgram() == null ? Collections.<String, Object>emptyMap() : ctx.getProgram().getContext(), regex);
			pattern = Pattern.compile(regex);
		} else {
			throw new IscBizException("'" + b + "' is not a valid RegExpr.");
		}
		return pattern;
	}

	@Override
	public int priority() {
		return 6;
	}

	@Override
	public int type() {
		return 4;
	}

}
