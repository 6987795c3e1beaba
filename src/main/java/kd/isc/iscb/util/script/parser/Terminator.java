/*
 * Identity-compared marks that close statements and groups in the parser. Each prints as its
 * source character, and EOF prints as {eof} when it is named in missing-mark or unexpected-mark
 * messages.
 */
package kd.isc.iscb.util.script.parser;

import kd.isc.iscb.util.script.core.StatementEnd;

/**
 * The marks that end a statement.
 */
public final class Terminator implements StatementEnd {

	public static final Terminator PARENTHESIS = new Terminator(")");

	/** ends a list literal */
	public static final Terminator BRACKET = new Terminator("]");

	public static final Terminator BRACE = new Terminator("}");

	public static final Terminator SEMICOLON = new Terminator(";");

	public static final Terminator EOF = new Terminator("{eof}");

	private final String text;

	private Terminator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
