/*
 * Lets a script function be referred to by name before its body is built. While parsing, preHandle
 * sees an identifier right after a FunctionBuilder. It puts a placeholder proxy under that name in
 * the context and replaces the identifier with a QName. Once the function is built, postHandle
 * finds the proxy by name and plugs in the real implementation, to which call then delegates.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.QName;

public final class FunctionProxy implements NativeFunction {

	private String _name;
	private NativeFunction impl;

	FunctionProxy(String name) {
		this._name = name;
	}

	@Override
	public String name() {
		return this._name;
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		// impl stays null until postHandle runs, so a call before then throws
		// NullPointerException.
		return this.impl.call(ctx, args);
	}

	public static Object preHandle(Map<String, Object> context, List<Object> buffer, Object el) {
		// With an empty buffer, or when the previous token is not a FunctionBuilder, the element
		// is returned unchanged.
		if (el instanceof Identifier && buffer.size() > 0) {
			Object prior = buffer.get(buffer.size() - 1);
			if (prior instanceof FunctionBuilder) {
				String name = ((Identifier) el).name();
				// A second function with the same name replaces the earlier proxy in the map.
				context.put(name, new FunctionProxy(name));
				el = new QName(name);
			}
		}
		return el;
	}

	static void postHandle(Map<String, Object> context, NativeFunction impl) {
		// The cast assumes preHandle put the entry; if the name maps to some other type, this
		// throws ClassCastException.
		FunctionProxy proxy = (FunctionProxy) context.get(impl.name());
		if (proxy != null) {
			proxy.impl = impl;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(this._name)).append("()").toString();
	}

}
