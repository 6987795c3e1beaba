package kd.isc.iscb.util.script.statement;

import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.feature.control.advanced.Debuggable;

/**
 * Statements in braces, or the whole script. Once analyzed its elements are the analyzed
 * statements, and eval runs them in order, giving the value of the last one run.
 */
public class Block extends AbstractStatement implements Evaluator, Debuggable {

	private boolean analyzed;

	public Block(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int line, int column) {
		super(engine, context, elements, line, column);
	}

	/**
	 * The engine's analyzers rewrite the statement list first, then each statement is analyzed.
	 * The block itself stays the element, so analyzing it twice does nothing more.
	 */
	@Override
	public Object analyze() throws ScriptException {
		if (analyzed) {
			return this;
		}
		Statement s = this;
		for (Analyzer analyzer : engine.getAnalyzers()) {
			Object result = analyzer.analyze(s);
			// an analyzer that folds the whole list into one evaluator leaves a single statement
			s = result instanceof Statement ? (Statement) result : reconstruct(new Object[] { result });
		}
		Object[] source = s.getElements();
		Object[] result = new Object[source.length];
		for (int i = 0; i < source.length; i++) {
			result[i] = analyze(source[i]);
		}
		this.elements = result;
		this.analyzed = true;
		return this;
	}

	/**
	 * Any failure while analyzing becomes a ScriptException that carries the statement's line.
	 */
	private static Object analyze(Object e) throws ScriptException {
		if (!(e instanceof Statement)) {
			return e;
		}
		Statement smt = (Statement) e;
		try {
			return smt.analyze();
		} catch (ScriptException ex) {
			if (ex.getLineNumber() >= 0) {
				throw ex;
			}
			throw withLine(ex, ex.getMessage(), smt.line());
		} catch (RuntimeException ex) {
			throw withLine(ex, smt.line());
		}
	}

	/**
	 * The failure as a ScriptException that carries the line.
	 */
	public static ScriptException withLine(RuntimeException ex, int line) {
		return withLine(ex, ex.getMessage() == null ? ex.toString() : ex.getMessage(), line);
	}

	private static ScriptException withLine(Exception cause, String message, int line) {
		if (!message.contains("line : ") && !message.contains("行号")) {
			message = message + " line : " + line;
		}
		ScriptException e = new ScriptException(message, null, line);
		e.initCause(cause);
		return e;
	}

	/**
	 * Stops after a statement that raised a signal (break, continue or return).
	 */
	@Override
	public Object eval(ScriptContext ctx) {
		Object result = null;
		for (Object e : elements) {
			result = Util.eval(ctx, e);
			if (Util.isBreak(ctx)) {
				break;
			}
		}
		return result;
	}

	@Override
	public Statement reconstruct(Object[] elements) {
		return new Block(engine, context, elements, line, column);
	}

	@Override
	public boolean attachBreakpoint(int line) {
		for (Object e : elements) {
			if (e instanceof Debuggable && ((Debuggable) e).attachBreakpoint(line)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void detachBreakpoint(int line) {
		for (Object e : elements) {
			if (e instanceof Debuggable) {
				((Debuggable) e).detachBreakpoint(line);
			}
		}
	}

	@Override
	public void collectBreakpoints(Set<Integer> breakpoints) {
		for (Object e : elements) {
			if (e instanceof Debuggable) {
				((Debuggable) e).collectBreakpoints(breakpoints);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < elements.length; i++) {
			if (i > 0) {
				sb.append("; ");
			}
			sb.append(elements[i]);
		}
		return sb.append('}').toString();
	}
}
