package kd.isc.iscb.util.script.feature.control.err;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.statement.Block;

/**
 * "try {...}" as read, until TryCatchFinallyAnalyzer joins it with its catch and finally.
 */
public class TryPart {
	private final Block body;

	public TryPart(Block body) {
		this.body = body;
	}

	public Object analyze() throws ScriptException {
		return body.analyze();
	}
}
