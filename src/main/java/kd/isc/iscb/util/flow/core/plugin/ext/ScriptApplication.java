/*
 * Wraps a script as a flow Application: the script is compiled when the object is built, and each
 * invoke evaluates it on the Execution and ignores its value.
 */
package kd.isc.iscb.util.flow.core.plugin.ext;

import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.VariableScope;
import kd.isc.iscb.util.flow.core.plugin.Application;

public final class ScriptApplication implements Application {

	private ScriptProxy proxy;

	public ScriptApplication(String script) {
		this(script, new HashMap());
	}

	public ScriptApplication(String script, Map<String, Object> ctx) {
		this.proxy = new ScriptProxy(script, ctx);
	}

	/**
	 * No-op, because the ScriptProxy constructor has already compiled the script.
	 */
	@Override
	public void compile(VariableScope scope) {
	}

	@Override
	public void invoke(Execution e) {
		proxy.invoke(e);
	}

	@Override
	public String toString() {
		return proxy.toString();
	}

}
