/*
 * Builds a new ArrayList from the script arguments, in the order Util.prepare returns them.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.tool.collection.Util;

public final class ListBuilder implements NativeFunction {

    @Override
    public String name() {
        return "asList";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // No arguments gives an empty list without calling Util.prepare.
        if (args.length == 0) {
            return new ArrayList<Object>();
        }
        Object[] buffer = Util.prepare(args);
        return addToList(buffer);
    }

    private List<Object> addToList(Object[] buffer) {
        ArrayList<Object> list = new ArrayList<Object>(buffer.length);
        // No element is filtered out here, unlike the set builder, which passes its elements
        // through Util.exludeNulls.
        for (Object v : buffer) {
            list.add(v);
        }
        return list;
    }

    @Override
    public String toString() {
        return "Data.asList()";
    }
}
