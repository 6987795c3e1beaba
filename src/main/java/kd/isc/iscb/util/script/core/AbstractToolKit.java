package kd.isc.iscb.util.script.core;

import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.script.LifeScriptEngine;

public abstract class AbstractToolKit implements ToolKit {

	private final Map<String, Object> members = new HashMap<String, Object>();

	/**
	 * The member is reached by its name(): functions, constructors, operators, identifiers and enum
	 * constants have one; anything else by its text.
	 */
	protected void register(Object member) {
		members.put(nameOf(member), member);
	}

	private static String nameOf(Object member) {
		if (member instanceof NativeFunction) {
			return ((NativeFunction) member).name();
		} else if (member instanceof Constructor) {
			return ((Constructor) member).name();
		} else if (member instanceof Operator) {
			return ((Operator) member).name();
		} else if (member instanceof Identifier) {
			return ((Identifier) member).name();
		} else if (member instanceof Enum) {
			return ((Enum<?>) member).name();
		}
		return member.toString();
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
