/*
 * Wraps a root Block as a javax.script CompiledScript that is also a Statement and a debugger
 * resource. The Statement methods forward to the root block, and breakpoint calls go to the
 * block's debuggable statements. The source text is kept split into lines so it can be shown by
 * line number. eval wraps the evaluation of the root in a LifeScriptContext run and always ends
 * that run.
 */
package kd.isc.iscb.util.script.parser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.debugger.DebuggableResource;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.DualInvoker;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.statement.Block;

/**
 * A compiled script: its analyzed root block, the parse-time names and the source text, which is
 * also what the debugger addresses by line.
 */
public final class Program extends CompiledScript implements Statement, DebuggableResource {

	private final LifeScriptEngine engine;
	private final Map<String, Object> context;
	private final Block root;
	private final String[] lines;
	/**
	 * Random for each instance and used both as resource id and as UUID, so two Programs built
	 * from the same text still differ.
	 */
	private final String uuid = UUID.randomUUID().toString();

	public Program(LifeScriptEngine engine, Map<String, Object> context, Block root, String text) {
		this.engine = engine;
		this.context = context;
		this.root = root;
		// The '\r\n' alternative comes first so a Windows line end counts once, as ScriptReader
		// counts it; limit -1 keeps trailing empty lines, so 'a\n' gives two lines.
		this.lines = text.split("\r\n|\r|\n", -1);
	}

	/**
	 * A test: a Predicate, or an infix node whose operator is one.
	 */
	public static boolean isPredicate(Object o) {
		if (o instanceof Predicate) {
			return true;
		}
		// An infix node counts only when its own isPredicate says so; any other object is not a
		// test.
		return o instanceof DualInvoker && ((DualInvoker) o).isPredicate();
	}

	/**
	 * Runs in a LifeScriptContext; any other context is replaced by one on its engine-scope
	 * bindings. A signal left by a return is cleared afterwards.
	 */
	@Override
	public Object eval(ScriptContext ctx) {
		LifeScriptContext<?> lctx;
		if (ctx instanceof LifeScriptContext) {
			lctx = (LifeScriptContext<?>) ctx;
		} else {
			// The new context wraps only the ENGINE_SCOPE bindings of the given context.
			lctx = new LifeScriptContext<Object>(ctx.getBindings(ScriptContext.ENGINE_SCOPE));
		}
		lctx.setProgram(this);
		// What startRun returns is handed back to endRun in the finally block, so the pairing
		// holds even when evaluation throws, and the signal is cleared before the run ends.
		LifeScriptContext<?> outer = lctx.startRun();
		try {
			return Util.eval(lctx, root);
		} finally {
			lctx.clearSignal();
			LifeScriptContext.endRun(outer);
		}
	}

	@Override
	public LifeScriptEngine getEngine() {
		return engine;
	}

	@Override
	public Map<String, Object> getContext() {
		return context;
	}

	@Override
	public Object analyze() throws ScriptException {
		return root.analyze();
	}

	@Override
	public int length() {
		return root.length();
	}

	@Override
	public Object get(int index) {
		return root.get(index);
	}

	@Override
	public int line() {
		return root.line();
	}

	@Override
	public int column() {
		return root.column();
	}

	@Override
	public Object[] getElements() {
		return root.getElements();
	}

	@Override
	public Statement reconstruct(Object[] elements) {
		return root.reconstruct(elements);
	}

	@Override
	public Object getImpl() {
		return root;
	}

	@Override
	public String getResourceId() {
		return uuid;
	}

	@Override
	public boolean attachBreakpoint(int line) {
		return root.attachBreakpoint(line);
	}

	@Override
	public void detachBreakpoint(int line) {
		root.detachBreakpoint(line);
	}

	@Override
	public void attachBreakpoints(Collection<Integer> lines) {
		// Each line is attached on its own, and the block's boolean result is not used.
		for (Integer line : lines) {
			root.attachBreakpoint(line);
		}
	}

	@Override
	public Set<Integer> collectBreakpoints() {
		Set<Integer> breakpoints = new HashSet<Integer>();
		// A new set is built on each call from what the block's statements report.
		root.collectBreakpoints(breakpoints);
		return breakpoints;
	}

	@Override
	public String getUUID() {
		return uuid;
	}

	/**
	 * Lines count from 1; out of range gives null.
	 */
	@Override
	public String getLine(int lineNumber) {
		return lineNumber > 0 && lineNumber <= lines.length ? lines[lineNumber - 1] : null;
	}

	@Override
	public int getLineCount() {
		return lines.length;
	}

	@Override
	public String toString() {
		// Lines are joined with '\n', so '\r\n' line ends come back as '\n'.
		return String.join("\n", lines);
	}
}
