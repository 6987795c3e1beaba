package kd.isc.iscb.util.script.core;

import java.io.Serializable;

import javax.script.ScriptContext;

/**
 * A function called with evaluated arguments.
 */
public interface NativeFunction extends Serializable {

	String name();

	Object call(ScriptContext ctx, Object[] args);
}
