package kd.isc.iscb.util.script.core;

/**
 * Reads a named property of objects of one class; registered with LifeScriptEngine.
 */
public interface PropertyAccessor {

	Object get(Object target, String property);
}
