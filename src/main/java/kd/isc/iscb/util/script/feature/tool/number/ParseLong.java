/*
 * Converts a script value to a long. Numbers are truncated by longValue, dates give epoch
 * milliseconds, and booleans give 1 or 0. Anything else is parsed from its trimmed text, with null
 * or blank input returning null.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import java.util.Date;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.NativeFunction;

public class ParseLong implements NativeFunction {

    @Override
    public String name() {
        return "parseLong";
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object v = args[0];
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() == true ? 1L : 0L;
        }
        String s = v.toString().trim();
        if (s.length() == 0) {
            return null;
        }
        // Text of 20 or more characters is refused with a localized message. Shorter text that is
        // not a valid long still fails inside Long.parseLong with NumberFormatException.
        if (s.length() < 20) {
            return Long.parseLong(s);
        }
        throw new IscBizException(String.format(ResManager.loadKDString("字符串（%s）表示的长整数值太大！", "ParseLong_2", "isc-iscb-util"), s));
    }

}
