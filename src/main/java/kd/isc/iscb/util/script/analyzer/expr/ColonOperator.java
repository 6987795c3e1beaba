/*
 * Folds a flat run of parsed elements containing colons into one MapConstructor, with the elements
 * just before and after each colon as that entry's key and value; a run with no colon is returned
 * unchanged.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;

public class ColonOperator {

	public static int process(LifeScriptEngine engine, Map<String, Object> context, Statement statement, Object[] elements, int len) throws ScriptException {
		if (!hasColon(statement, elements, len)) {
			return len;
		}
		int p = 0;
		// Pairs are packed into the front of the same array, and the write index never passes the
		// current colon, so elements from i+1 on are still unread. For example, [a, :, 1, ',', b,
		// :, 2] gives entries {a,1} and {b,2} and a new length of 1.
		for (int i = 0; i < len; i++) {
			Object el = elements[i];
			if (el == Operator.COLON) {
				// A colon at either end has an empty side, which is null as beside a comma.
				Object key = i > 0 ? getElement(elements, i - 1) : null;
				Object value = i + 1 < len ? getElement(elements, i + 1) : null;
				elements[p++] = new Object[] { key, value };
			}
		}
		Object[][] entries = new Object[p][];
		for (int i = 0; i < p; i++) {
			entries[i] = (Object[]) elements[i];
		}
		elements[0] = new MapConstructor(entries, statement.line());
		return 1;
	}

	/**
	 * A comma beside a colon means that side is empty, so it reads as null; a neighbouring colon
	 * is rejected.
	 */
	public static Object getElement(Object[] elements, int i) throws ScriptException {
		Object el = elements[i];
		if (el == Operator.COMMA) {
			el = null;
		} else if (el == Operator.COLON) {
			throw new ScriptException("Colons duplicated!");
		}
		return el;
	}

	private static boolean hasColon(Statement statement, Object[] elements, int len) {
		for (int i = 0; i < len; i++) {
			if (elements[i] == Operator.COLON) {
				return true;
			}
		}
		return false;
	}
}
