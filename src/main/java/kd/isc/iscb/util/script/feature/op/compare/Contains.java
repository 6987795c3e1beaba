/*
 * Implements the contains operator over many container kinds. call unwraps StringBuilder and
 * StringBuffer arguments to String. calc then picks a membership test by the runtime type of the
 * left value: collection membership, map key lookup, repository existence, substring search, array
 * scanning, inclusive range bounds, and filter and context lookups. A NativeFunction on the right
 * is used as a predicate over collections, arrays and maps instead of as a value to find.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.Filter;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.core.Repository;
import kd.isc.iscb.util.script.data.Range;
import kd.isc.iscb.util.script.feature.tool.collection.Util;
import kd.isc.iscb.util.script.util.Numeric;

public class Contains implements NativeFunction, Operator, Predicate {

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return "contains";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object v = get(args, 0);
        Object expected = get(args, 1);
        return calc(ctx, v, expected);
    }

    public static Object calc(ScriptContext ctx, Object v, Object expected) {
        // A null container contains only null.
        if (v == null) {
            return expected == null ? true : false;
        }
        // Checked before Collection.contains so that a function argument is applied to the
        // elements rather than searched for as an element.
        if (expected instanceof NativeFunction
                && (v instanceof Collection || v.getClass().isArray() || v instanceof Map)) {
            return findByFunction(ctx, v, (NativeFunction) expected);
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).contains(expected);
        } else if (v instanceof Repository) {
            return ((Repository) v).exists(expected);
        } else if (v instanceof Map) {
            return ((Map<?, ?>) v).containsKey(expected);
        } else if (v instanceof String) {
            return findInString(v, expected);
        } else if (v.getClass().isArray()) {
            return findInArray(v, expected);
        } else if (v instanceof Range) {
            return findInRange((Range) v, expected);
        } else if (v instanceof Filter) {
            return ((Filter) v).contains(expected);
        } else if (v instanceof Context) {
            // The expected value must be a String here, since it is cast before the lookup.
            return ((Context) v).contains((String) expected);
        }
        throw new UnsupportedOperationException(new StringBuilder(String.valueOf(v)).append(" contains ")
                .append(expected).toString());
    }

    private static Object findInRange(Range v, Object expected) {
        // Normalizing the bounds and the value together puts them in one comparable type before
        // Less and LessOrEquals compare them.
        Object[] bounds = { v.getLBound(), expected, v.getUBound() };
        Numeric.normalize(bounds);

        Object startValue = bounds[0];
        Object value = bounds[1];
        Object endValue = bounds[2];

        // Both bounds are inclusive and either order works. For bounds 10 and 1 with value 5, 10
        // is not less than 1, so the second branch checks 5 <= 10 and 1 <= 5 and returns true.
        if (Less.isLess(startValue, endValue)) {
            return LessOrEquals.test(startValue, value) && LessOrEquals.test(value, endValue) ? true : false;
        }
        return LessOrEquals.test(value, startValue) && LessOrEquals.test(endValue, value) ? true : false;
    }

    private static Object findInString(Object v, Object expected) {
        if (expected == null) {
            return Boolean.FALSE;
        }
        // Non-string values are matched by their text, so "a12" contains the number 12.
        return ((String) v).contains(expected.toString());
    }

    public static Object get(Object[] args, int i) {
        Object o = args[i];
        // Builders are turned into Strings so they compare equal to String elements and keys,
        // which match by String equals.
        if (o instanceof StringBuilder) {
            o = o.toString();
        } else if (o instanceof StringBuffer) {
            o = o.toString();
        }
        return o;
    }

    private static Object findByFunction(ScriptContext ctx, Object v, NativeFunction fn) {
        Iterator<?> it = Util.getIterator(v);
        Object[] params = new Object[1];
        while (it.hasNext()) {
            Object e = it.next();
            params[0] = e;

            Object b = fn.call(ctx, params);
            // The predicate must return a Boolean; the search stops at the first true.
            if ((Boolean) b) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    private static Object findInArray(Object v, Object expected) {
        Iterator<?> it = Util.getIterator(v);
        while (it.hasNext()) {
            Object e = it.next();
            // Plain equals is used here, so an Integer 1 does not match a Long 1 element.
            if (expected.equals(e)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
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
