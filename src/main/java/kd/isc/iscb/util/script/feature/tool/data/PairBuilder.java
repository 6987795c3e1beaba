package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.data.Schema;
import kd.isc.iscb.util.script.data.Tuple;

/**
 * Script function "pair": pair(k, v) is a tuple of the fields key and value, so p[0], p.key and
 * map += p work on it. Missing arguments are null and extra ones are dropped.
 */
public final class PairBuilder implements NativeFunction {

    private static final Schema SCHEMA = new Schema(new String[] {"key", "value"});

    @Override
    public String name() {
        return "pair";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object[] values = new Object[2];
        System.arraycopy(args, 0, values, 0, Math.min(2, args.length));
        return new Tuple(SCHEMA, values);
    }

}
