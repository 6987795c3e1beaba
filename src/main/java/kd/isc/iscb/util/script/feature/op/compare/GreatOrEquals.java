/*
 * Implements >= with the same normalization, collator and compareTo rules as the other comparison
 * operators in this package.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Feature;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.util.Numeric;

public class GreatOrEquals implements NativeFunction, Operator, Predicate {

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return ">=";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Numeric.normalize(args);

        Comparable a = (Comparable) args[0];
        Comparable b = (Comparable) args[1];
        // Null sorts lowest: null >= null is true, null >= x is false and x >= null is true.
        if (a == null) {
            return b == null ? true : false;
        }
        if (b == null) {
            return Boolean.TRUE;
        }

        // Only a String left side uses the collator; a non-String left side with a String right
        // side goes to compareTo.
        if (a instanceof String) {
            return Feature.COLLATOR.get().compare(a, b) >= 0 ? true : false;
        }

        return a.compareTo(b) >= 0 ? true : false;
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
