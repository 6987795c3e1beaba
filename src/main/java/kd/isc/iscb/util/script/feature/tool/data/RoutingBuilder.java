/*
 * Turns a literal map into a branching function. Unlike mapping, the keys are evaluated on every
 * call and compared in declaration order. The first key that equals the argument, or is
 * Analyzer.DEFAULT, selects its value. The static handleTarget is shared with MappingBuilder: a
 * function target is called with the caller's arguments, and any other target is evaluated in the
 * context.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.MapConstructor;
import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;

/**
 * 条件分支映射器
 *
 */
public class RoutingBuilder implements Constructor, Operator {

    @Override
    public String name() {
        return "routing";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        Object o = pos.getOperand(statement, 0);
        final MapConstructor map = (MapConstructor) (o instanceof MapConstructor ? o : ((Statement) o).get(0));
        return new NativeFunction() {
            @Override
            public String name() {
                return null;
            }

            @Override
            public Object call(ScriptContext ctx, Object[] args) {
                // With no argument the target is TRUE, so the first key whose expression evaluates
                // to true wins, as in an if-else chain.
                Object target = (args.length == 0 ? Boolean.TRUE : args[0]);
                if (target == null) {
                    throw new IllegalArgumentException("Target is null!");
                }
                for (int i = 0; i < map.size(); i++) {
                    Object key = Util.eval(ctx, map.getKey(i));
                    // DEFAULT matches wherever it stands, so a default listed before other keys
                    // hides them. Equality uses equals, so an Integer target does not match a Long
                    // key.
                    if (target.equals(key) || Analyzer.DEFAULT == key) {
                        return handleTarget(ctx, map.getValue(i), args);
                    }
                }
                throw new IscBizException(new StringBuilder().append("Target '").append(target).append("' not found!").toString());
            }

            @Override
            public String toString() {
                return "TLB";
            }
        };
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public int type() {
        return 1;
    }

    static Object handleTarget(ScriptContext ctx, Object target, Object[] args) {
        if (target instanceof NativeFunction) {
            return ((NativeFunction) target).call(ctx, args);
        } else {
            return Util.eval(ctx, target);
        }
    }
}
