/*
 * Collects script variables into a map, under the function name getAll. call reads each name from
 * the context, evaluates its value and stores it under that name. The names either come from a
 * Collection in the second argument and go into the map given as the first, or come from an array
 * and go into a new map.
 */
package kd.isc.iscb.util.script.feature.tool.dynamic;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.NativeFunction;

public class GetAll implements NativeFunction {

    @Override
    public String name() {
        return "getAll";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // 批量读取字段信息
        Object param = args[0];
        if (param instanceof Map) {// 适用于ctx
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) param;
            for (Object e : (Collection<?>) args[1]) {
                read(ctx, e, map);
            }
            return map;
        } else if (param instanceof Object[]) {// 适用于列表
            Object[] array = (Object[]) param;
            Map<String, Object> map = new HashMap<String, Object>(array.length);
            for (Object e : array) {
                read(ctx, e, map);
            }
            return map;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    private void read(ScriptContext ctx, Object e, Map<String, Object> map) {
        // Null entries are skipped, and a repeated name overwrites its earlier entry with the
        // value just read.
        if (e == null) {
            return;
        } else {
            String name = e.toString();
            Object value = Util.get(ctx, name);
            value = Util.eval(ctx, value);
            map.put(name, value);
        }
    }
}
