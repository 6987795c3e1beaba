/*
 * Tests whether a value looks numeric. Number instances pass at once and null or blank text fails.
 * Any other value is checked character by character on its trimmed string form.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class IsNumber implements NativeFunction {

    @Override
    public String name() {
        return "test";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object v = args[0];
        if (v == null) {
            return Boolean.FALSE;
        }
        if (v instanceof Number) {
            return Boolean.TRUE;
        }
        String s = v.toString().trim();
        if (s.length() == 0) {
            return Boolean.FALSE;
        }
        int signCount = 0, pointCount = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+' || c == '-') {
                signCount++;
            } else if (c == '.') {
                pointCount++;
            } else if (!isValid(c)) {
                return Boolean.FALSE;
            }
        }
        // Only counts are checked, not positions: at most one sign and one point anywhere, with
        // commas unlimited. So "1-2", "+" and "1,,2" all return true.
        return signCount <= 1 && pointCount <= 1;
    }

    private boolean isValid(char c) {
        if (c != ',' && (c < '0' || c > '9')) {
            return false;
        }
        return true;
    }

}
