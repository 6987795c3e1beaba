/*
 * Copies script data recursively. deepClone rebuilds maps, lists and sets with copies of their
 * contents and copies String and byte arrays. Numbers, text, dates, booleans and BinaryString
 * values come back as the same instances, and any other type fails with
 * UnsupportedOperationException naming its class.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.data.BinaryString;

/**
 * 深度拷贝
 *
 */
@SuppressWarnings({"unchecked"})
public class DeepClone implements NativeFunction {

    @Override
    public String name() {
        return "deepClone";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object original = args[0];
        return clone(original);
    }

    private static Object clone(Object o) {
        if (o == null) {
            return null;
        }
        // These leaves are returned unchanged, so a Date object is shared between the original and
        // the copy.
        if (o instanceof Number || o instanceof CharSequence
            || o instanceof Date || o instanceof Boolean
            || o instanceof BinaryString) {
            return o;
        }
        if (o instanceof Map<?, ?>) {
            return cloneMap((Map<?, ?>) o);
        }
        if (o instanceof List<?>) {
            return cloneList((List<?>) o);
        }
        if (o instanceof Set<?>) {
            return cloneSet((Set<?>) o);
        }
        // The array clone is one level deep, which is enough here because String elements are
        // immutable.
        if (o instanceof String[]) {
            return ((String[]) o).clone();
        }
        if (o instanceof byte[]) {
            return ((byte[]) o).clone();
        }
        throw new UnsupportedOperationException(
            String.format(ResManager.loadKDString("本函数不支持克隆“%s”类型数据。", "DeepClone_2", "isc-iscb-util"), o.getClass().getName()));
    }

    // The copy is always a HashSet, whatever kind of set came in, so any sort or insertion order
    // is lost.
    private static Object cloneSet(Set<?> o) {
        HashSet<Object> s = new HashSet<Object>(o.size());
        for (Object e : o) {
            s.add(clone(e));
        }
        return s;
    }

    private static Object cloneList(List<?> o) {
        List<Object> s = new ArrayList<Object>(o.size());
        for (Object e : o) {
            s.add(clone(e));
        }
        return s;
    }

    // Only values are cloned; keys are reused as they are. The result is a HashMap, so entry order
    // is not kept.
    private static Map<?, ?> cloneMap(Map<?, ?> o) {
        Map<Object, Object> n = new HashMap<Object, Object>(o.size());
        for (Map.Entry<?, ?> e : o.entrySet()) {
            n.put(e.getKey(), clone(e.getValue()));
        }
        return n;
    }
}
