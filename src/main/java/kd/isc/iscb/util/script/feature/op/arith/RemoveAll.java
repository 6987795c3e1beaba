/*
 * Implements the "--=" operator, which removes the items listed in B from A in place. It returns
 * TRUE after removing, or FALSE with no change when B is null. A collection A drops the elements
 * of a collection or array B. A map A drops the keys named by a map B's key set, a collection B or
 * an array B. A null A throws NullPointerException, and other combinations throw
 * UnsupportedOperationException.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;

/**
 * A --= B<br>
 * A是Collection或Map，B是从A中要删除的数据（Collection、数组或Map），A是Map时按key删除
 *
 */
public class RemoveAll implements Operator, NativeFunction {
    @Override
    public String name() {
        return "--=";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object a = args[0];
        Object b = args[1];
        if (a == null)
            throw new NullPointerException("A is NULL!");
        if (b == null) {
            return Boolean.FALSE;
        }

        if (a instanceof Collection) {
            if (b instanceof Collection) {
                ((Collection) a).removeAll((Collection) b);
            } else if (b instanceof Object[]) {
                Collection c = (Collection) a;
                for (Object o : (Object[]) b) {
                    c.remove(o);
                }
            } else {
                throw new UnsupportedOperationException(
                        "A is a Collection, but B is not a '" + b.getClass().getName() + "'.");
            }
        } else if (a instanceof Map) {
            if (b instanceof Map) {
                // Only B's keys matter; A loses them whatever values B maps them to.
                for (Object k : ((Map) b).keySet()) {
                    ((Map) a).remove(k);
                }
            } else if (b instanceof Collection) {
                Map m = (Map) a;
                // Each element is used as a key, and keys absent from A are ignored.
                for (Object k : (Collection) b) {
                    m.remove(k);
                }
            } else if (b instanceof Object[]) {
                Map m = (Map) a;
                for (Object k : (Object[]) b) {
                    m.remove(k);
                }
            } else {
                throw new UnsupportedOperationException(
                        "A is a Map, but B is a  '" + b.getClass().getName() + "'.");
            }
        } else {
            throw new UnsupportedOperationException(
                    "A is a '" + a.getClass().getName() + "', but B is a '" + b.getClass().getName() + "'.");
        }
        return Boolean.TRUE;
    }

    @Override
    public int type() {
        // Uses the same type and priority values as AddAll.
        return 4;
    }

    @Override
    public int priority() {
        return 18;
    }
}
