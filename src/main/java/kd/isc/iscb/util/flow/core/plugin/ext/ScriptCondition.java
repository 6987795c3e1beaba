/*
 * Backs a flow Condition with a script. The code is compiled once, with an empty or given context
 * map, when the condition is built; test then evaluates it on the Execution and returns D.x of the
 * value.
 */
package kd.isc.iscb.util.flow.core.plugin.ext;

import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.VariableScope;
import kd.isc.iscb.util.flow.core.plugin.Condition;

public final class ScriptCondition implements Condition {

	private ScriptProxy proxy;

	public ScriptCondition(String code) {
		proxy = new ScriptProxy(code, new HashMap());
	}

	public ScriptCondition(String code, Map<String, Object> ctx) {
		proxy = new ScriptProxy(code, ctx);
	}

	/**
	 * Empty because compilation already happened in the constructor.
	 */
	@Override
	public void compile(VariableScope scope) {
	}

	@Override
	public boolean test(Execution e) {
		Object r = proxy.invoke(e);
		return D.x(r);
	}

	@Override
	public String toString() {
		return proxy.toString();
	}

}
