/*
 * Turns a literal map in a script into a lookup function. At analysis time the keys are copied
 * into a HashMap, with Reference keys replaced by their names, and the values are kept
 * unevaluated. Each call looks up its first argument and falls back to the Analyzer.DEFAULT entry.
 * The value found goes to RoutingBuilder.handleTarget, which calls it if it is a function and
 * evaluates it otherwise.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.analyzer.expr.MapConstructor;
import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Reference;
import kd.isc.iscb.util.script.core.Statement;

/**
 * 映射器
 *
 */
public class MappingBuilder implements Constructor, Operator {

    @Override
    public String name() {
        return "mapping";
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        Object o = pos.getOperand(statement, 0);
        // The operand is either the map literal itself or a statement whose first element is one.
        MapConstructor def = (MapConstructor) (o instanceof MapConstructor ? o : ((Statement) o).get(0));
        final Map<String, Object> ctx = statement.getContext();
        final LifeScriptEngine engine = statement.getEngine();
        final Map<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < def.size(); i++) {
            Object key = def.getKey(i);
            // A non-null earlier value from put means the key appeared before, which stops the
            // analysis.
            Object target = map.put(getKey(engine, ctx, key), def.getValue(i));
            if (target != null) {
                throw new IscBizException("'" + key + "' is duplicated!");
            }
        }
        return new NativeFunction() {
            @Override
            public String name() {
                return null;
            }

            @Override
            public Object call(ScriptContext ctx, Object[] args) {
                Object key = args[0];
                // Text keys are turned into String so that, for example, a StringBuilder finds a
                // String key. Other keys match only by equals, so a Long does not find an Integer
                // key holding the same number.
                if (key instanceof CharSequence) {
                    key = key.toString();
                }
                Object target = map.get(key);
                if (target == null) {
                    target = map.get(Analyzer.DEFAULT);
                }
                if (target != null) {
                    return RoutingBuilder.handleTarget(ctx, target, args);
                } else {
                    throw new IscBizException(String.format(ResManager.loadKDString("'%s'的目标值未找到！", "MappingBuilder_1", "isc-iscb-util"), key));
                }
            }

            @Override
            public String toString() {
                return "Mapping";
            }
        };
    }

    private Object getKey(LifeScriptEngine engine, Map<String, Object> ctx, Object key) {
        if (key instanceof Reference) {
            return ((Reference) key).name();
        }
        return key;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public int type() {
        return 1;
    }

}
