package kd.isc.iscb.util.script.core;

/**
 * A named group of script members, reached as Kit.member or Kit["member"].
 */
public interface ToolKit {

	Object get(String name);

	/**
	 * The "x is Kit" test.
	 */
	boolean isFor(Object object);
}
