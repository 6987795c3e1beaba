/*
 * Implements a loose == for scripts. call normalizes numeric arguments in place. equals then
 * tries, in turn, Java equality, case-insensitive text, compareTo for same-class values and
 * normalized number comparison. Last it compares structure for maps, sets, collections, Object
 * arrays and byte arrays. The structural helpers call equals back for nested values, so the loose
 * rules apply at every depth. The private constructor leaves INS as the shared instance.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.util.Numeric;

public class Equals implements NativeFunction, Operator, Predicate {

    public static final Equals INS = new Equals();

    private Equals() {
    }

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return "==";
    }

    @Override
    public Boolean call(ScriptContext ctx, Object[] args) {

        // Rewrites the caller's args array, so the arguments stay normalized after the call.
        Numeric.normalize(args);

        Object a = args[0];
        Object b = args[1];

        return equals(a, b);
    }

    public static Boolean equals(Object a, Object b) {
        if (a == null) {
            return b == null ? true : false;
        }
        if (b == null) {
            return Boolean.FALSE;
        }
        if (a.equals(b)) {
            return Boolean.TRUE;
        }

        // If either side is text, both become Strings, so the number 1 equals "1" and "ABC" equals
        // "abc".
        if ((a instanceof CharSequence) || (b instanceof CharSequence)) {
            return a.toString().equalsIgnoreCase(b.toString());
        }

        if (a.getClass() == b.getClass()) {
            // compareTo treats BigDecimal 1.0 and 1.00 as equal even though equals does not.
            if ((a instanceof Comparable) && (b instanceof Comparable)) {
                int ct = ((Comparable) a).compareTo(b);
                return ct == 0 ? true : false;
            }
        }

        if ((a instanceof Number) && (b instanceof Number)) {
            return numberEquals(a, b);
        }

        if ((a instanceof Map) && (b instanceof Map)) {
            return mapEquals((Map<?, ?>) a, (Map<?, ?>) b);
        }
        // Sets are checked before Collection so that two sets compare without regard to order. A
        // set against a list falls through to the ordered collection comparison.
        if ((a instanceof Set) && (b instanceof Set)) {
            return setEquals((Set<?>) a, (Set<?>) b);
        }
        if ((a instanceof Collection) && (b instanceof Collection)) {
            return listEquals((Collection<?>) a, (Collection<?>) b);
        }

        if ((a instanceof Object[]) && (b instanceof Object[])) {
            return arrayEquals((Object[]) a, (Object[]) b);
        }

        // Arrays of other primitive types, such as int[], only match through the a.equals(b) check
        // above.
        if ((a instanceof byte[]) && (b instanceof byte[])) {
            return bytesEquals((byte[]) a, (byte[]) b);
        }

        return Boolean.FALSE;
    }

    private static Boolean bytesEquals(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return Boolean.FALSE;
        }

        for (int i = 0; i < a.length; ++i) {
            if (a[i] != b[i]) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    private static Boolean numberEquals(Object a, Object b) {
        Object[] args = { a, b };
        Numeric.normalize(args);

        a = args[0];
        b = args[1];

        int ct = ((Comparable) a).compareTo(b);
        return ct == 0 ? true : false;
    }

    private static Boolean arrayEquals(Object[] a, Object[] b) {
        if (a.length != b.length) {
            return Boolean.FALSE;
        }

        for (int i = 0; i < a.length; ++i) {
            Object va = a[i];
            Object vb = b[i];
            if (!equals(va, vb)) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    private static Boolean listEquals(Collection<?> a, Collection<?> b) {
        if (a.size() != b.size()) {
            return Boolean.FALSE;
        }

        Iterator<?> ia = a.iterator();
        Iterator<?> ib = b.iterator();

        while (ia.hasNext() && ib.hasNext()) {
            Object va = ia.next();
            Object vb = ib.next();
            if (!equals(va, vb)) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    private static Boolean setEquals(Set<?> a, Set<?> b) {
        if (a.size() != b.size()) {
            return Boolean.FALSE;
        }

        Iterator iterator = a.iterator();
        Object e;
        // Membership uses b.contains, so set elements match by Java equals, not by the loose
        // rules.
        do {
            if (!iterator.hasNext())
                return Boolean.TRUE;
            e = iterator.next();
        } while (b.contains(e));
        return Boolean.FALSE;
    }

    private static Boolean mapEquals(Map<?, ?> a, Map<?, ?> b) {
        if (a.size() != b.size()) {
            return Boolean.FALSE;
        }

        Iterator iterator = a.entrySet().iterator();
        Object va;
        Object vb;
        do {
            if (!iterator.hasNext())
                return Boolean.TRUE;
            Map.Entry<?, ?> e = (Map.Entry) iterator.next();
            Object key = e.getKey();
            va = e.getValue();

            // A null from get counts only if b really maps the key to null; a key missing from b
            // fails at once.
            vb = b.get(key);
            if ((vb == null) && (!b.containsKey(key))) {
                return Boolean.FALSE;
            }

        } while (equals(va, vb));
        return Boolean.FALSE;
    }

    @Override
    public int priority() {
        return 7;
    }

    @Override
    public int type() {
        return 4;
    }
}
