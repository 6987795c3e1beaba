/*
 * Keeps a finally block as read; analyze returns the block's analyzed form without wrapping it.
 */
package kd.isc.iscb.util.script.feature.control.err;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.statement.Block;

/**
 * "finally {...}" as read.
 */
public class FinallyPart {
	private final Block body;

	FinallyPart(Block body) {
		this.body = body;
	}

	public Object analyze() throws ScriptException {
		return body.analyze();
	}
}
