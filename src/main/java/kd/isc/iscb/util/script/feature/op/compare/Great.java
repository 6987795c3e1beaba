/*
 * Implements > after numeric normalization and treats null as smaller than any value, so null > x
 * is false and x > null is true. A String left operand is ordered by the collator from
 * Feature.COLLATOR. Other values use compareTo, so both sides must be Comparable.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Feature;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.util.Numeric;

public class Great implements NativeFunction, Operator, Predicate {

    /**
     * INS is the only instance, since the constructor is private.
     */
    public static final Great INS = new Great();

    private Great() {
    }

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return ">";
    }

    @Override
    public Boolean call(ScriptContext ctx, Object[] args) {

        Numeric.normalize(args);

        Comparable a = (Comparable) args[0];
        Comparable b = (Comparable) args[1];
        if (a == null) {
            return Boolean.FALSE;
        }
        if (b == null) {
            return Boolean.TRUE;
        }

        if (a instanceof String) {
            return Feature.COLLATOR.get().compare(a, b) > 0 ? true : false;
        }

        return a.compareTo(b) > 0 ? true : false;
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
