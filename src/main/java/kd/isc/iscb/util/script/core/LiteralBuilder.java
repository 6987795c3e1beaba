package kd.isc.iscb.util.script.core;

import java.util.Map;

import javax.script.ScriptException;

/**
 * Turns the text of a quoted literal into its element.
 */
public interface LiteralBuilder {

	Object build(Map<String, Object> ctx, String s, LiteralQuotation quot) throws ScriptException;
}
