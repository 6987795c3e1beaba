/*
 * Builds a HeapProxy from Util.prepare(args). Every element is cast to Comparable, so an argument
 * that is not comparable fails with ClassCastException.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.tool.collection.Util;

public final class HeapBuilder implements NativeFunction {

    @Override
    public String name() {
        return "heap";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        HeapProxy heap = new HeapProxy();
        for (Object e : Util.prepare(args)) {
            heap.add((Comparable) e);
        }
        return heap;
    }

}
