/*
 * Turns a quoted literal into its value: backtick text is compiled into a java.util.regex.Pattern,
 * and text in either other quote is returned unchanged as a String.
 */
package kd.isc.iscb.util.script.parser;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.LiteralQuotation;

/**
 * "text" and 'text' are strings; `text` is a regular expression.
 */
public final class DefaultLiteralBuilder implements LiteralBuilder {

	public static final DefaultLiteralBuilder INS = new DefaultLiteralBuilder();

	private DefaultLiteralBuilder() {
	}

	@Override
	public Object build(Map<String, Object> ctx, String s, LiteralQuotation quot) throws ScriptException {
		if (quot == LiteralQuotation.REG) {
			try {
				return Pattern.compile(s);
			} catch (PatternSyntaxException e) {
				// A bad pattern becomes a ScriptException with the regex error's message and that
				// error as cause; Parser.readLiteral then reports it again with the line number.
				ScriptException se = new ScriptException(e.getMessage());
				se.initCause(e);
				throw se;
			}
		}
		return s;
	}
}
