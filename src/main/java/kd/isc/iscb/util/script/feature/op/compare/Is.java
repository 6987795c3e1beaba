/*
 * Implements the is operator as a parse-time constructor. analyze takes the operand and the
 * comparative from the statement and wraps them in an IsTest evaluator. At run time IsTest
 * evaluates the operand and resolves the comparative. It then checks the value against null and
 * not-null markers, emptiness, a Java class, a ToolKit or a ValueType. testEmpty is the shared
 * emptiness rule and is public for other callers.
 */
package kd.isc.iscb.util.script.feature.op.compare;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Predicate;
import kd.isc.iscb.util.script.core.Reference;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.ToolKit;
import kd.isc.iscb.util.script.core.ValueType;
import kd.isc.iscb.util.script.data.Nullable;
import kd.isc.iscb.util.script.parser.Empty;
import kd.isc.iscb.util.script.parser.NotEmpty;
import kd.isc.iscb.util.script.parser.NotNull;
import kd.isc.iscb.util.script.parser.Null;

public class Is implements Constructor, Operator {

    @Override
    public String toString() {
        return this.name();
    }

    @Override
    public String name() {
        return "is";
    }

    /**
     * Null counts as empty, and so do zero-length collections, maps, arrays and character
     * sequences, as well as a Nullable reporting isNull. Any other value, including the number 0,
     * is not empty.
     */
    public static boolean testEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection) value).size() == 0 ? true : false;
        }
        if (value instanceof Map) {
            return ((Map) value).size() == 0 ? true : false;
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0 ? true : false;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0 ? true : false;
        }
        if (value instanceof Nullable) {
            return ((Nullable) value).isNull();
        }
        return false;
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        // Element 0 is the tested value and element 1 is the type or marker after is, so the
        // IsTest constructor takes them swapped, as (comparative, operand).
        Object operand = Util.getElement(statement, pos, 0);
        Object comparative = Util.getElement(statement, pos, 1);
        return new IsTest(comparative, operand);
    }

    private static final class IsTest implements Evaluator, Predicate {
        private final Object comparative;
        private final Object operand;

        private IsTest(Object comparative, Object operand) {
            this.comparative = comparative;
            this.operand = operand;
        }

        @Override
        public Object eval(ScriptContext ctx) {
            Object value = Util.eval(ctx, this.operand);
            // Only a Reference comparative is evaluated in the context; markers, classes and other
            // constants are used as they were parsed.
            Object comp = (this.comparative instanceof Reference)
                    ? Util.eval(ctx, this.comparative)
                    : this.comparative;

            // A null comparative counts the same as a Null marker.
            if ((comp instanceof Null) || (comp == null)) {
                return value == null ? true : false;
            }
            // NotNull is matched by identity with its VALUE instance, while the other markers are
            // matched by type.
            if (comp == NotNull.VALUE) {
                return value != null ? true : false;
            }
            if (comp instanceof Empty) {
                return testEmpty(value);
            }
            if (comp instanceof NotEmpty) {
                return !testEmpty(value);
            }
            if (comp instanceof Class) {
                Class<?> cls = (Class) comp;
                // isInstance is false for a null value, so null is never an instance of any class
                // here.
                return cls.isInstance(value);
            }
            if (comp instanceof ToolKit) {
                return ((ToolKit) comp).isFor(value);
            }
            if (comp instanceof ValueType) {
                return ((ValueType) comp).isInstance(value);
            }
            // Comparatives of any other kind are rejected; the message shows both the written
            // comparative and the class it resolved to.
            throw new UnsupportedOperationException(value + " not supports 'is " + this.comparative + "("
                    + comp.getClass().getName() + ")' test!");
        }

        @Override
        public String toString() {
            return this.operand + " is " + this.comparative;
        }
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
