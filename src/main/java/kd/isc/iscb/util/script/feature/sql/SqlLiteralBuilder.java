/*
 * Builds literals for the SQL script syntax: double-quoted and backtick text become References
 * created with their quotes kept, while apostrophe text stays a plain String, which SelectParser
 * binds as a VARCHAR parameter. Any other quotation kind throws UnsupportedOperationException.
 */
package kd.isc.iscb.util.script.feature.sql;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.LiteralQuotation;
import kd.isc.iscb.util.script.core.Reference;

public class SqlLiteralBuilder implements LiteralBuilder {

	public static final SqlLiteralBuilder INS = new SqlLiteralBuilder();

	@Override
	public Object build(Map<String, Object> ctx, String s, LiteralQuotation quot)
			throws ScriptException {
		switch (quot) {
		case QUOT:
			return Reference.create('"' + s + '"');
		case REG:
			return Reference.create('`' + s + '`');
		case APOS:
			return s;
		default:
			throw new UnsupportedOperationException(D.s(quot));
		}
	}

}
