/*
 * Catch clause body, paired with the name under which the caught exception is exposed to the
 * script. Its trap has no source line.
 */
package kd.isc.iscb.util.script.feature.control.err;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.feature.control.advanced.DebuggableContainer;

public class CatchEvaluator extends DebuggableContainer {
	private String errorAlias;

	public CatchEvaluator(String errorAlias, Object body) {
		super(body, -1);
		this.errorAlias = errorAlias;
	}

	Object eval(ScriptContext context, Exception err) {
		Object o = super.getBody(context);
		// The binding comes before evaluation so the body can read the error through the alias.
		Util.set(context, errorAlias, err);
		return Util.eval(context, o);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("catch(").append(errorAlias).append("){\r\n");
		sb.append(super.directGetBody());
		sb.append("\r\n}");
		return sb.toString();
	}
}
