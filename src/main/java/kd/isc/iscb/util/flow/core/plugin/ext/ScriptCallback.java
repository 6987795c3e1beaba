/*
 * Runs a script as a flow Callback: inject stores the params on the Execution, evaluates the
 * compiled script against it, and returns D.x of the script's value.
 */
package kd.isc.iscb.util.flow.core.plugin.ext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.VariableScope;
import kd.isc.iscb.util.flow.core.plugin.Callback;

public final class ScriptCallback implements Callback {

	private ScriptProxy proxy;

	public ScriptCallback(String script) {
		proxy = new ScriptProxy(script);
	}

	@Override
	public void compile(VariableScope scope) {
	}

	@Override
	public boolean inject(Execution e, Object params) {
		// Set before evaluation so the script can read the params through the Execution; nothing
		// here clears the property afterwards.
		e.setProperty("{params}", params);

		Object result = proxy.invoke(e);

		return D.x(result);
	}

	@Override
	public String toString() {
		return proxy.toString();
	}
}
