/*
 * Keeps a script's source text beside its compiled form for the script plugin wrappers: the
 * constructor compiles, invoke evaluates against an Execution, and toString gives a short one-line
 * label.
 */
package kd.isc.iscb.util.flow.core.plugin.ext;

import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.misc.mem.ObjectSizeIgnored;
import kd.isc.iscb.util.script.Script;

public final class ScriptProxy implements ObjectSizeIgnored {

	private String text;

	private Script script;

	public ScriptProxy(String text) {
		this(text, new HashMap());
	}

	public ScriptProxy(String text, Map<String, Object> ctx) {
		this.text = text;
		this.script = Script.compile(text, ctx);
	}
	
	public String getText() {
		return text;
	}
	
	public Script getScript() {
		return script;
	}

	public Object invoke(Execution e) {
		return script.eval(e);
	}

	@Override
	public String toString() {
		String s = text;

		// Text longer than 50 chars is cut to its first 50 plus "..." (a 60-char script shows 53
		// chars); line breaks become spaces after the cut.
		int n = 50;
		if (s.length() > n) {
			s = s.substring(0, n) + "...";
		}

		s = s.replace('\n', ' ');
		s = s.replace('\r', ' ');

		return "js: {" + s + "}";
	}

}
