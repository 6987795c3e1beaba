/*
 * Builds a QueueProxy and adds each element of Util.prepare(args) to it in turn, keeping the order
 * in which prepare returns them.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.tool.collection.Util;

public final class QueueBuilder implements NativeFunction {

    @Override
    public String name() {
        return "queue";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        QueueProxy<Object> queue = new QueueProxy<Object>();
        for (Object e : Util.prepare(args)) {
            queue.add(e);
        }
        return queue;
    }

}
