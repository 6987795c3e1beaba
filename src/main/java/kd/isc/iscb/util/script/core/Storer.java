package kd.isc.iscb.util.script.core;

import javax.script.ScriptContext;

/**
 * An element that can take a value, such as the left side of '='.
 */
public interface Storer {

	/**
	 * @return the result of the store, which is the value of an assignment expression
	 */
	Object set(ScriptContext ctx, Object value);
}
