package kd.isc.iscb.util.script.core;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;

/**
 * A variable name. It reads and writes the variable in the script context.
 */
public class Reference implements Identifier, Accessor {

	private final String name;

	Reference(String name) {
		this.name = name;
	}

	/**
	 * A name starting with '@' gives a ReferenceA.
	 */
	public static Reference create(String name) {
		if (name.startsWith("@")) {
			return new ReferenceA(name);
		}
		return new Reference(name);
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public Object eval(ScriptContext ctx) {
		return Util.get(ctx, name);
	}

	@Override
	public Object set(ScriptContext ctx, Object value) {
		Util.set(ctx, name, value);
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
