/*
 * Copies every entry of a map given as the first argument into a script scope, under the function
 * name putAll. With one argument the entries go into the calling context through Util.set. With a
 * second argument they go into that target instead, handled by its type. Each call returns null.
 */
package kd.isc.iscb.util.script.feature.tool.dynamic;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.NativeFunction;

public class PutAll implements NativeFunction {
    @Override
    public String name() {
        return "putAll";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // 使用另一个Map来设置ctx
        Map<String, Object> map = (Map<String, Object>) args[0];
        if (args.length == 1) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Util.set(ctx, e.getKey(), e.getValue());
            }
            return null;
        } else if (args[1] instanceof Context) {
            Context target = (Context) args[1];
            // Exclusions apply only when exactly three arguments are passed. Keys are matched with
            // contains, so the collection must hold the key strings themselves. The one-argument
            // form has no exclusions.
            Collection<?> excludes = args.length == 3 ? (Collection<?>) args[2] :
                    Collections.EMPTY_SET;
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                if (excludes.contains(key)) {
                    continue;
                }
                target.set(e.getKey(), e.getValue());
            }
            return null;
        } else if (args[1] instanceof Map) {
            Map target = (Map) args[1];
            Collection<?> excludes = args.length == 3 ? (Collection<?>) args[2] :
                    Collections.EMPTY_SET;
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                if (excludes.contains(key)) {
                    continue;
                }
                target.put(e.getKey(), e.getValue());
            }
            return null;
        } else if (args[1] instanceof ScriptContext) {
            ScriptContext target = (ScriptContext) args[1];
            Collection<?> excludes = args.length == 3 ? (Collection<?>) args[2] :
                    Collections.EMPTY_SET;
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                if (excludes.contains(key)) {
                    continue;
                }
                Util.set(target, e.getKey(), e.getValue());
            }
            return null;
        }
        // Reached when the target is none of the three supported types, including null.
        throw new UnsupportedOperationException(D.s(args[1]));
    }
}
