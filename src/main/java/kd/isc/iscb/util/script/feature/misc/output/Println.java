/*
 * Script function println, which writes each argument on its own line to the debug log. It returns
 * the same text without the final line break.
 */
package kd.isc.iscb.util.script.feature.misc.output;

import java.util.Arrays;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.misc.log.Logger;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

/**
 * 将参数按顺序逐行输出到调试日志，返回去掉末尾换行的文本
 */
public final class Println implements NativeFunction {

    private static final Logger log = LoggerFactory.REF.get().getLogger(Println.class);

    @Override
    public String name() {
        return "println"; //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            if (o instanceof Object[]) {
                sb.append(Arrays.toString((Object[])o));
            } else {
                sb.append(o);
            }
            // Every argument, the last included, ends with CRLF; for arguments ("a", 1) the log
            // receives "a\r\n1\r\n".
            sb.append("\r\n");
        }
        String s = sb.toString();
        log.debug(s);
        // With no arguments the text is empty and has no ending to cut.
        if (s.isEmpty()) {
            return s;
        }
        // Drops only the final CRLF, so the example above returns "a\r\n1".
        return s.substring(0, s.length() - 2);
    }

}
