package kd.isc.iscb.util.script.accessor;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Accessor;

/**
 * An '@' path. What follows the '@' names a variable as written, brackets included, so @{params}
 * is the variable "{params}"; a lone '@' is the variable "@", the arguments of a function call.
 */
public class PathAccessor implements Accessor {

    private final String path;
    private final String name;

    public PathAccessor(String path) {
        this.path = path;
        this.name = path.length() > 1 ? path.substring(1) : path;
    }

    @Override
    public Object eval(ScriptContext ctx) {
        return Util.get(ctx, name);
    }

    @Override
    public Object set(ScriptContext ctx, Object value) {
        Util.set(ctx, name, value);
        return value;
    }

    @Override
    public String toString() {
        return path;
    }
}
