package kd.isc.iscb.util.script.feature.control.stream;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;

/**
 * The value an aggregate takes from each element.
 */
public interface ValueGetter {

    /**
     * The element itself.
     */
    ValueGetter CURRENT = new ValueGetter() {
        @Override
        public Object eval(ScriptContext ctx, Object current) {
            return current;
        }
    };

    Object eval(ScriptContext ctx, Object current);

    /**
     * An expression evaluated where the fields of a Map or Context element are variables, as in
     * list[predicate].
     */
    class ExprGetter implements ValueGetter {
        private final Object expr;

        public ExprGetter(Object expr) {
            this.expr = expr;
        }

        @Override
        public Object eval(ScriptContext ctx, Object current) {
            return Util.eval(Filter.scope(ctx, current), expr);
        }

        @Override
        public String toString() {
            return String.valueOf(expr);
        }
    }
}
