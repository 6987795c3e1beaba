/*
 * Builds a StackProxy and adds each element of Util.prepare(args) to it in turn, in the order in
 * which prepare returns them.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.tool.collection.Util;

public final class StackBuilder implements NativeFunction {

    @Override
    public String name() {
        return "stack";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        StackProxy<Object> stack = new StackProxy<Object>();
        for (Object e : Util.prepare(args)) {
            stack.add(e);
        }
        return stack;
    }

}
