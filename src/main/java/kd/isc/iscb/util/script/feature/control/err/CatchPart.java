/*
 * Holds a catch clause's error alias and unanalyzed block until analyze turns the block into the
 * body of a CatchEvaluator.
 */
package kd.isc.iscb.util.script.feature.control.err;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.statement.Block;

/**
 * "catch (e) {...}" as read.
 */
public class CatchPart {
	private final String errorAlias;
	private final Block body;

	CatchPart(String errorAlias, Block body) {
		this.errorAlias = errorAlias;
		this.body = body;
	}

	public CatchEvaluator analyze() throws ScriptException {
		return new CatchEvaluator(errorAlias, body.analyze());
	}
}
