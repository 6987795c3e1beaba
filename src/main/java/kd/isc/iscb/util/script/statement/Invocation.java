/*
 * Runs a parsed statement as a call. The first element is evaluated to find the callee, which must
 * be a NativeFunction, and the remaining elements are evaluated in order as its arguments. The
 * terminator recorded by the parser decides how analyze rewrites the statement, and call and
 * createError are static so they work from any Invocation's elements and line.
 */
package kd.isc.iscb.util.script.statement;

import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.StatementAnalyzer;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.parser.Terminator;

/**
 * A statement as read, or a call: element 0 is the callee and the others its arguments.
 */
public class Invocation extends AbstractStatement implements Evaluator {

	private final StatementEnd terminator;

	/**
	 * Built this way the statement has column -1 and no terminator, so analyze treats it as an
	 * ordinary statement.
	 */
	public Invocation(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int line) {
		this(engine, context, elements, line, -1, null);
	}

	/**
	 * @param terminator what ended the statement; Terminator.BRACKET makes it a list
	 * @param isBlock whether it is a statement of a block; not kept
	 */
	public Invocation(LifeScriptEngine engine, Map<String, Object> context, int line, int column,
			StatementEnd terminator, List<Object> elements, boolean isBlock) {
		// The list is copied to an array, and isBlock is not used.
		this(engine, context, elements.toArray(), line, column, terminator);
	}

	private Invocation(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int line, int column,
			StatementEnd terminator) {
		super(engine, context, elements, line, column);
		this.terminator = terminator;
	}

	public StatementEnd terminator() {
		return terminator;
	}

	@Override
	public Object analyze() throws ScriptException {
		// A [...] group from the parser becomes a list literal; everything else goes through the
		// general statement analysis.
		if (terminator == Terminator.BRACKET) {
			return StatementAnalyzer.analyzeList(this);
		}
		return StatementAnalyzer.analyze(this);
	}

	@Override
	public Object eval(ScriptContext ctx) {
		Object op = elements[0];
		// The callee is evaluated before any argument; any value other than a NativeFunction, null
		// included, raises the not-a-function error.
		Object fn = Util.eval(ctx, op);
		if (fn instanceof NativeFunction) {
			return call(ctx, (NativeFunction) fn, this);
		}
		throw createError(fn, op, line);
	}

	/**
	 * Evaluates the arguments in order and calls fn with them.
	 */
	public static Object call(ScriptContext ctx, NativeFunction fn, Invocation iv) {
		// Argument i is element i+1, so a statement holding only the callee calls fn with an empty
		// array; the arguments are evaluated left to right before fn runs.
		Object[] args = new Object[iv.elements.length - 1];
		for (int i = 0; i < args.length; i++) {
			args[i] = Util.eval(ctx, iv.elements[i + 1]);
		}
		return fn.call(ctx, args);
	}

	/**
	 * The message shows the callee as written, the value it gave and the line, and the exception
	 * is raised through CommonError.SCRIPT_RUNTIME_ERROR.
	 */
	public static RuntimeException createError(Object fn, Object op, int line) {
		return CommonError.SCRIPT_RUNTIME_ERROR.create(String.format(
				ResManager.loadKDString("“%1$s”不是函数，它的值是：%2$s，行号：%3$s", "Invocation_1", "isc-iscb-util"), op, fn,
				line));
	}

	@Override
	public Statement reconstruct(Object[] elements) {
		return new Invocation(engine, context, elements, line, column, terminator);
	}

	@Override
	public String toString() {
		// An empty statement prints as '()'; otherwise it prints in the form 'f(a, b)', list
		// literals included.
		if (elements.length == 0) {
			return "()";
		}
		StringBuilder sb = new StringBuilder().append(elements[0]).append('(');
		for (int i = 1; i < elements.length; i++) {
			if (i > 1) {
				sb.append(", ");
			}
			sb.append(elements[i]);
		}
		return sb.append(')').toString();
	}
}
