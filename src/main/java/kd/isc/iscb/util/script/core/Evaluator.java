package kd.isc.iscb.util.script.core;

import javax.script.ScriptContext;

/**
 * An element that computes a value at run time.
 */
public interface Evaluator {

	Object eval(ScriptContext ctx);
}
