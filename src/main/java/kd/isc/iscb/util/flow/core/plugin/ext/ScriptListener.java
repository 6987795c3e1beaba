/*
 * Flow Listener that evaluates a script, compiled once with an empty context, each time execute is
 * called; the script's value is dropped.
 */
package kd.isc.iscb.util.flow.core.plugin.ext;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.plugin.Listener;

public final class ScriptListener implements Listener {

	private ScriptProxy proxy;

	public ScriptListener(String code) {
		proxy = new ScriptProxy(code);
	}

	@Override
	public String toString() {
		return proxy.toString();
	}

	@Override
	public void execute(Execution e) {
		proxy.invoke(e);
	}
	
}
