/*
 * Implements < after numeric normalization. The static isLess is also called directly, as Contains
 * does for range checks. isLess does no normalization of its own, so mixed number types must be
 * normalized before that call.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Feature;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.util.Numeric;

public class Less implements NativeFunction, Operator, Predicate {

    /**
     * INS is the only instance, since the constructor is private.
     */
    public static final Less INS = new Less();

    private Less() {
    }

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return "<";
    }

    @Override
    public Boolean call(ScriptContext ctx, Object[] args) {

        Numeric.normalize(args);

        Comparable a = (Comparable) args[0];
        Comparable b = (Comparable) args[1];

        return isLess(a, b);
    }

    public static boolean isLess(Object a, Object b) {
        return isLess((Comparable) a, (Comparable) b);
    }

    /**
     * Null sorts lowest: null < x is true, while x < null and null < null are false. A String left
     * side is ordered by the collator, anything else by compareTo.
     */
    private static boolean isLess(Comparable a, Comparable b) {
        if (a == null) {
            return b != null ? true : false;
        }
        if (b == null) {
            return false;
        }

        if (a instanceof String) {
            return Feature.COLLATOR.get().compare(a, b) < 0 ? true : false;
        }

        return a.compareTo(b) < 0 ? true : false;
    }

    @Override
    public int priority() {
        return 6;
    }

    @Override
    public int type() {
        return 4;
    }
}
