/*
 * Builds a HashSet from the script arguments after removing nulls and passing the elements through
 * Numeric.normalize; equal elements collapse into one.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.HashSet;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.tool.collection.Util;
import kd.isc.iscb.util.script.util.Numeric;

public final class SetBuilder implements NativeFunction {

    @Override
    public String name() {
        return "set";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 0) {
            return new HashSet<Object>();
        }
        Object a = args[0];
        // A single number is read as the initial capacity, not as an element, so set(5) returns an
        // empty set.
        if (args.length == 1 && a instanceof Number) {
            return new HashSet<Object>(((Number) a).intValue());
        }
        Object[] buffer = Util.prepare(args);
        buffer = Util.exludeNulls(buffer);
        Numeric.normalize(buffer);
        return addToSet(buffer);
    }

    private HashSet<Object> addToSet(Object[] buffer) {
        HashSet<Object> set = new HashSet<Object>(buffer.length);
        for (Object v : buffer) {
            set.add(v);
        }
        return set;
    }

    @Override
    public String toString() {
        return "new Set()";
    }
}
