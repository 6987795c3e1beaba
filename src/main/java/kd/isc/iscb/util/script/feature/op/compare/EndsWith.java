/*
 * Implements endsWith for text. The left operand must be a CharSequence, and the right is either
 * one suffix or a collection of candidate suffixes, any one of which is enough. Both sides are
 * compared as Strings.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import java.util.Collection;
import java.util.Iterator;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;

public class EndsWith implements NativeFunction, Operator, Predicate {

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return "endsWith";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        CharSequence a = (CharSequence) get(args, 0);
        Object b = get(args, 1);

        // A null left side ends with only null; a null suffix never matches non-null text.
        if (a == null) {
            return b == null ? true : false;
        }
        if (b == null) {
            return Boolean.FALSE;
        }

        if (b instanceof CharSequence) {
            return test(a, (CharSequence) b);
        }
        if (b instanceof Collection) {
            return test(a, (Collection<?>) b);
        }

        // Right operands other than text or collections are rejected with their class name.
        throw new UnsupportedOperationException(b.getClass().getName());
    }

    private Object get(Object[] args, int index) {
        return args[index];
    }

    private Object test(CharSequence a, Collection<?> c) {
        a = a.toString();
        Iterator iterator = c.iterator();
        Object v;
        // Loops until an element matches or the iterator runs out. Elements are cast to
        // CharSequence, and null elements are skipped by the check in test.
        do {
            if (!iterator.hasNext())
                return Boolean.FALSE;
            v = iterator.next();
        } while (!test(a, (CharSequence) v));
        return Boolean.TRUE;
    }

    private boolean test(CharSequence a, CharSequence b) {
        if (b == null) {
            return false;
        }
        return a.toString().endsWith(b.toString());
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
