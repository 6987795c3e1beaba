/*
 * Script function print, which joins all arguments with no separator, writes the text to the debug
 * log and returns it.
 */
package kd.isc.iscb.util.script.feature.misc.output;

import java.util.Arrays;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.misc.log.Logger;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

/**
 * 将参数按顺序拼接，输出到调试日志并返回
 */
public final class Print implements NativeFunction {

    private static final Logger log = LoggerFactory.REF.get().getLogger(Println.class);

    @Override
    public String toString() {
        return name();
    }

    @Override
    public String name() {
        return "print"; //$NON-NLS-1$
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            if (o instanceof Object[]) {
                // An Object[] argument is shown through Arrays.toString, one level deep; other
                // values use their own string form, and null appears as "null".
                sb.append(Arrays.toString((Object[])o));
            } else {
                sb.append(o);
            }
        }
        log.debug(sb.toString());
        // The StringBuilder itself is returned, not a String.
        return sb;
    }
}
