/*
 * Implements the "++=" operator, which adds B's contents into A in place. It returns TRUE after
 * adding, or FALSE with no change when B is null. A collection A takes each element of a
 * collection or array B, with a memory check after every add. A map A takes a map B through
 * putAll, or a collection of entry maps read through their "key" and "value" entries. A null A
 * throws NullPointerException, and unsupported kinds throw UnsupportedOperationException.
 */
package kd.isc.iscb.util.script.feature.op.arith;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.misc.mem.MemoryUtil;
import kd.isc.iscb.util.misc.mem.RuntimeContext;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;

/**
 * A ++= B<br>
 * A是Collection或Map，B是要加入A的Collection、数组或Map
 *
 */
public class AddAll implements Operator, NativeFunction {
    @Override
    public String name() {
        return "++=";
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
            // ctx is forwarded because the memory check needs it as a RuntimeContext.
            addAll2Collection((Collection) a, b, ctx);
        } else if (a instanceof Map) {
            addAll2Map(a, b);
        } else {
            throw new UnsupportedOperationException(
                    "A is a '" + a.getClass().getName() + "', but B is a '" + b.getClass().getName() + "'.");
        }
        return Boolean.TRUE;
    }

    private void addAll2Map(Object a, Object b) {
        if (b instanceof Map) {
            ((Map) a).putAll((Map) b);
        } else if (b instanceof Collection) {
            Map m = (Map) a;
            // Each element of B must be a Map, otherwise a ClassCastException is thrown. Its "key"
            // and "value" entries become one entry of A, so [{key:"k", value:1}] adds k=1, and a
            // later duplicate key overwrites an earlier one.
            for (Object o : (Collection) b) {
                Map e = (Map) o;
                Object k = e.get("key");
                m.put(k, e.get("value"));
            }
        } else {
            throw new UnsupportedOperationException(
                    "A is a Map, but B is a  '" + b.getClass().getName() + "'.");
        }
    }

    private void addAll2Collection(Collection a, Object b, ScriptContext ctx) {
        if (b instanceof Collection) {
            for (Object o : (Collection) b) {
                a.add(o);
                // The check runs after each single add, not once at the end, so MemoryUtil sees A
                // as it grows. ctx must be a RuntimeContext or this cast fails.
                MemoryUtil.checkCollectionMemorySize(a,(RuntimeContext) ctx);
            }
        } else if (b instanceof Object[]) {
            for (Object o : (Object[]) b) {
                a.add(o);
                MemoryUtil.checkCollectionMemorySize(a,(RuntimeContext) ctx);
            }
        } else {
            throw new UnsupportedOperationException(
                    "A is Collection, but B is " + b.getClass().getName() + ".");
        }
    }

    @Override
    public int type() {
        // Uses the same type and priority values as RemoveAll.
        return 4;
    }

    @Override
    public int priority() {
        return 18;
    }
}
