/*
 * Script function char, which converts its first argument to a Character. Null passes through, a
 * Character is returned as is, text gives its first character, and a number gives its int value
 * cast to char.
 */
package kd.isc.iscb.util.script.feature.misc.data;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

/**
 * 将一个具有打印值的对象尝试转换为一个字符
 */
public class Char implements NativeFunction {

    @Override
    public String name() {
        return "char"; //$NON-NLS-1$
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object arg = args[0];
        if (arg == null) {
            return null;
        } else if (arg instanceof Character) {
            return arg;
        } else if (arg instanceof CharSequence) {
            // An empty sequence has no first character, so charAt throws.
            return ((CharSequence)arg).charAt(0);
        } else if (arg instanceof Number) {
            // The int is narrowed to 16 bits, so 65.9 gives 'A', and so does 65601.
            return (char)((Number)arg).intValue();
        }
        throw new IllegalArgumentException(new StringBuilder("Can't cast '").append(arg.getClass().getName()).append(":")
                .append(arg).append("' to a char!").toString());
    }

}
