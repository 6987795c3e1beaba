/*
 * Reads and writes stub.name at run time, evaluating the stub on each call and dispatching on the
 * type of its value. eval sends a ToolKit to its member, a collection that is not a Repository to
 * getColumnFromList, and anything else to read. read tries Map, Context and Repository, then a
 * PropertyAccessor registered for the value's class. set writes only into a Map, Context or
 * Repository. A null stub value fails in both directions, with the source line in the message.
 */
package kd.isc.iscb.util.script.accessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.Accessor;
import kd.isc.iscb.util.script.core.PropertyAccessor;
import kd.isc.iscb.util.script.core.Repository;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.ToolKit;

/**
 * Accessor for the stub.name form. Reading supports Map, Context, ToolKit, Repository, a
 * collection (the name is a column across its elements) and a registered PropertyAccessor.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final class NameAccessorImpl implements Accessor {

    private final Object stub;
    private final String name;
    private final Statement smt;

    NameAccessorImpl(Object stub, String name, Statement smt) {
        this.stub = stub;
        this.name = name;
        this.smt = smt;
    }

    @Override
    public Object eval(ScriptContext ctx) {
        Object value = Util.eval(ctx, stub);
        if (value == null) {
            throw new NullPointerException("\"" + this + "\", line : " + smt.line());
        }
        // The member taken from the toolkit goes through Util.eval as well, just as the stub did.
        if (value instanceof ToolKit) {
            return Util.eval(ctx, ((ToolKit) value).get(name));
        }
        // A value that is both a Collection and a Repository is read by name as a repository, not
        // turned into a column. For example, a list of two maps [{a=1}, {a=2}] with name a gives
        // [1, 2].
        if (value instanceof Collection && !(value instanceof Repository)) {
            return getColumnFromList(stub, name, (Collection) value, false, smt.line());
        }
        return read(stub, value, name, smt.line());
    }

    private static Object read(Object stub, Object value, String name, int line) {
        if (value instanceof Map) {
            return ((Map) value).get(name);
        } else if (value instanceof Context) {
            return ((Context) value).get(name);
        } else if (value instanceof Repository) {
            return ((Repository) value).get(name);
        }
        // The class-registered accessor is tried only after the built-in kinds. An unregistered
        // class fails with the stub, name, class and line.
        PropertyAccessor accessor = LifeScriptEngine.getPropertyAccessor(value.getClass());
        if (accessor != null) {
            return accessor.get(value, name);
        }
        throw new UnsupportedOperationException(
                "\"" + stub + "." + name + "\", " + value.getClass().getName() + ", line : " + line);
    }

    /**
     * The named value of each element, in order; a null element gives null.
     *
     * @param skipNull leaves out null values
     */
    static Object getColumnFromList(Object stub, String name, Collection<?> c, boolean skipNull, int line) {
        List<Object> column = new ArrayList<Object>(c.size());
        for (Object e : c) {
            // Each element goes straight to read, so an element that is itself a list or a toolkit
            // is not expanded, and one unreadable element fails the whole call. For example,
            // [{a=1}, null, {b=2}] with name a gives [1, null, null], or [1] when skipNull is set.
            Object value = e == null ? null : read(stub, e, name, line);
            if (value != null || !skipNull) {
                column.add(value);
            }
        }
        return column;
    }

    @Override
    public Object set(ScriptContext ctx, Object value) {
        Object base = Util.eval(ctx, stub);
        if (base == null) {
            throw new NullPointerException("\"" + this + "\", line : " + smt.line());
        }
        // Writing supports fewer kinds than reading: a ToolKit, a plain collection or a
        // PropertyAccessor-only class ends in the exception below.
        if (base instanceof Map) {
            ((Map) base).put(name, value);
        } else if (base instanceof Context) {
            ((Context) base).set(name, value);
        } else if (base instanceof Repository) {
            ((Repository) base).set(name, value);
        } else {
            throw new UnsupportedOperationException(
                    "\"" + this + "\", " + base.getClass().getName() + ", line : " + smt.line());
        }
        // The assigned value, not the store's boolean result, becomes the value of the assignment
        // expression.
        return value;
    }

    @Override
    public String toString() {
        return stub + "." + name;
    }
}
