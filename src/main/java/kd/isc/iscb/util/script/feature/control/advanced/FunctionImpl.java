/*
 * Runs a user-defined script function. Each call checks the caller's timeout and builds a new
 * LifeScriptContext that keeps only the memory-control setting. It binds the arguments, carries
 * over the caller's program so debugging still sees it, and evaluates the body through
 * DebuggableContainer.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.NativeFunction;

final class FunctionImpl extends DebuggableContainer implements NativeFunction {
	private String _name;
	private String[] params;
	private LifeScriptEngine engine;

	public FunctionImpl(LifeScriptEngine engine, String name, String[] params, Object body, int line) {
		super(body, line);
		this._name = name;
		this.params = params;
		this.engine = engine;
	}

	public LifeScriptEngine getEngine() {
		return engine;
	}

	@Override
	public String name() {
		return _name;
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		LifeScriptContext sctx = (LifeScriptContext) ctx;
		// The timeout is checked once per call, so deep recursion still hits the time limit.
		sctx.checkTimeout();
		LifeScriptContext ctx2 = prepare(args, sctx.isMemoryControlEnabled());
		ctx2.setProgram(sctx.getProgram());
		return Util.eval(ctx2, super.getBody(ctx2));
	}

	private LifeScriptContext prepare(Object[] args, boolean isMemoryControlEnabled) {
		// The context is built from scratch; the shown code passes none of the caller's bindings
		// to it.
		LifeScriptContext ctx = new LifeScriptContext(isMemoryControlEnabled);
		// "@" holds the whole argument array, so the body can read arguments beyond the named
		// params.
		Util.set(ctx, "@", args);
		Util.restore(ctx, params, args);
		return ctx;
	}

	@Override
	public String toString() {
		return new StringBuilder("function(").append(_name).append(")").toString();
	}

}
