package kd.isc.iscb.util.script.core;

import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.script.LifeScriptEngine;

public abstract class AbstractToolKit implements ToolKit {

	private final Map<String, Object> members = new HashMap<String, Object>();

	/**
	 * The member is reached by its name(), as the engine names its elements; anything else, such as
	 * an enum constant, by its text.
	 */
	protected void register(Object member) {
		String name = LifeScriptEngine.nameOf(member);
		members.put(name == null ? member.toString() : name, member);
	}

	@Override
	public Object get(String name) {
		return members.get(name);
	}

	/**
	 * Called when the engine registers the kit, for elements that must be global, such as
	 * operators. The base has none.
	 */
	public void registerOtherElements(LifeScriptEngine engine) {
	}
}
