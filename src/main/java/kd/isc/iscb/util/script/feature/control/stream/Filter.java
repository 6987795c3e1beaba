/*
 * Builds the evaluator for stub[predicate]. Each run evaluates the stub, walks it with
 * Utils.createIterator and tests the predicate once per element, each time in a fresh context from
 * scope. ValueGetter.ExprGetter reuses scope the same way. ElementBindings makes the element's
 * fields shadow the caller's engine-scope variables for reads only, so assignments made inside the
 * predicate reach the caller.
 */
package kd.isc.iscb.util.script.feature.control.stream;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptContext;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.Evaluator;

/**
 * The stub[predicate] form: the elements of stub for which the predicate holds, in order. The
 * predicate sees the fields of a Map or Context element as variables, over the caller's variables.
 */
public final class Filter {

    private Filter() {
    }

    /**
     * stub and predicate are unevaluated nodes; the stub is evaluated again on every eval, and
     * each eval returns a new list.
     */
    public static Object createFilter(final Object stub, final Object predicate) {
        return new Evaluator() {
            @Override
            public Object eval(ScriptContext ctx) {
                Object source = Util.eval(ctx, stub);
                if (source == null) {
                    // The message is the expression's own text in double quotes, as built by
                    // toString below.
                    throw new NullPointerException("\"" + this + "\"");
                }
                List<Object> result = new ArrayList<Object>();
                Iterator<?> it = Utils.createIterator(source);
                while (it.hasNext()) {
                    Object e = it.next();
                    // The kept elements are the source's own objects, in iteration order.
                    if (Util.test(predicate, scope(ctx, e))) {
                        result.add(e);
                    }
                }
                return result;
            }

            @Override
            public String toString() {
                return stub + "[" + predicate + "]";
            }
        };
    }

    /**
     * A context where the fields of a Map or Context element are variables, over the caller's.
     */
    static ScriptContext scope(ScriptContext ctx, Object element) {
        LifeScriptContext<?> lctx = (LifeScriptContext<?>) ctx;
        // Only the caller's engine-scope bindings become the outer layer of the element context.
        Bindings outer = ctx.getBindings(ScriptContext.ENGINE_SCOPE);
        LifeScriptContext<Object> ectx = new LifeScriptContext<Object>(new ElementBindings(element, outer),
                lctx.isMemoryControlEnabled());
        // The new context carries the caller's program and memory-control setting along.
        ectx.setProgram(lctx.getProgram());
        return ectx;
    }

    /**
     * Reads the element's fields first, then the caller's variables; writes go to the caller's.
     */
    private static final class ElementBindings extends AbstractMap<String, Object> implements Bindings {

        private final Object element;
        private final Bindings outer;

        ElementBindings(Object element, Bindings outer) {
            this.element = element;
            this.outer = outer;
        }

        @Override
        public Object get(Object key) {
            String name = (String) key;
            // containsKey, not a null test, decides, so an element {x: null} hides a caller
            // variable x = 5 and reads as null.
            if (element instanceof Map && ((Map<?, ?>) element).containsKey(name)) {
                return ((Map<?, ?>) element).get(name);
            }
            // A Map element is checked before a Context element; an element that is neither falls
            // straight through to the caller's variables.
            if (element instanceof Context && ((Context) element).contains(name)) {
                return ((Context) element).get(name);
            }
            return outer.get(name);
        }

        @Override
        public boolean containsKey(Object key) {
            String name = (String) key;
            return (element instanceof Map && ((Map<?, ?>) element).containsKey(name))
                    || (element instanceof Context && ((Context) element).contains(name)) || outer.containsKey(name);
        }

        @Override
        public Object put(String name, Object value) {
            // Writes never touch the element: "x = 1" in a predicate sets the caller's x, while
            // reads there still see the element's x.
            return outer.put(name, value);
        }

        @Override
        public Object remove(Object key) {
            return outer.remove(key);
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            // Only the caller's variables are listed, so size and the other AbstractMap views
            // built on entrySet leave out the element's fields.
            return outer.entrySet();
        }
    }
}
