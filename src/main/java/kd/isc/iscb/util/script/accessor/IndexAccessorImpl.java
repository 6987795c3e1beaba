/*
 * Accessor for stub[index] expressions. Reading evaluates the stub and the index, then dispatches
 * on the stub value's runtime type: lists and arrays by position, keyed containers by key, other
 * collections by column extraction, and finally a PropertyAccessor registered for the value's
 * class. Writing supports List, Context, Map, Object[] and Repository, and throws for any other
 * type.
 */
package kd.isc.iscb.util.script.accessor;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.ListConstructor;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.Accessor;
import kd.isc.iscb.util.script.core.PropertyAccessor;
import kd.isc.iscb.util.script.core.Repository;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.ToolKit;
import kd.isc.iscb.util.script.data.Tuple;

@SuppressWarnings({ "rawtypes", "unchecked" })
final class IndexAccessorImpl implements Accessor {

    @Override
    public String toString() {
        return this.stub + "[" + this.index + "]";
    }
    
    private Object stub;
    private Object index;
    private Statement smt;
    
    IndexAccessorImpl (Object stub, ListConstructor index, Statement smt) {
        this.stub = stub;
        // Only the first element is kept; IndexAccessor.check has already ensured there is exactly
        // one.
        this.index = index.get(0);
        this.smt = smt;
    }
    
    @Override
    public Object set(ScriptContext ctx, Object value) {
        Object base = eval(ctx, this.stub);
        // Only a null container is rejected here; a null key is passed on to the type-specific
        // setter.
        if (base == null) {
            throw new NullPointerException(this.stub.toString());
        }
        
        Object key = eval(ctx, this.index);
        return set(base, key, value);
    }
    
    private static Object eval(ScriptContext ctx, Object def) {
        return Util.eval(ctx, def);
    }

    @Override
    public Object eval(ScriptContext ctx) {
        Object value = eval(ctx, this.stub);
        if (value == null) {
            throw new NullPointerException("\"" + this.stub + "[" + this.index + "]\"");
        }

        Object index = eval(ctx, this.index);
        // A null index yields null without error, while a null container above throws.
        if (index == null) {
            return null;
        }
        
        // The unevaluated stub is passed along for error messages and column extraction.
        return call(ctx, stub, value, index, smt);
    }
    
    private static Object call(ScriptContext ctx, Object stub, Object value, Object index, Statement smt) {
        // Lists are handled first. A numeric index reads an element, and any other index is
        // treated as a column name over the list's items.
        if (value instanceof List) {
            if (index instanceof Number) {
                return getElementFromList((List)value, index);
            } else {
                return NameAccessorImpl.getColumnFromList(stub, index.toString(), (Collection)value, false, smt.line());
            }
        }
        if (index instanceof Number) {
            // Fractional indexes are truncated, so 1.9 reads position 1. Object[] and List reads
            // give null when out of range. CharSequence (which yields a Character), Tuple and
            // other arrays are not range-checked here.
            int i = ((Number)index).intValue();
            if (value instanceof Object[]) {
                Object[] array = (Object[])value;
                return i >= 0 && i < array.length? array[i] : null;
            } else if (value instanceof CharSequence) {
                return ((CharSequence)value).charAt(i);
            } else if (value instanceof Tuple) {
                return ((Tuple)value).get(i);
            } else if (value.getClass().isArray()) {
                return Array.get(value, i);
            }
        }
        
        // A numeric index on any other type falls through to these key lookups. Context and
        // ToolKit use the key's string form, while Map and Repository get the raw key, so its type
        // must match for equals.
        if (value instanceof Context) {
            return ((Context) value).get(index.toString());
        } else if (value instanceof Map) {
            return ((Map) value).get(index);
        } else if (value instanceof Repository) {
            return ((Repository) value).get(index);
        } else if (value instanceof ToolKit) {
            // A ToolKit entry is evaluated in the current context before it is returned.
            Object tool = ((ToolKit) value).get(index.toString());
            return Util.eval(ctx, tool);
        }
        
        if (value instanceof Collection) {
            return NameAccessorImpl.getColumnFromList(stub, index.toString(), (Collection)value, false, smt.line());
        }
        
        // Last resort is a PropertyAccessor looked up by the value's runtime class; without one,
        // the error names that class.
        PropertyAccessor accessor = LifeScriptEngine.getPropertyAccessor(value.getClass());
        if (accessor != null) {
            return accessor.get(value, index.toString());
        }
        
        throw new UnsupportedOperationException("\"" + stub + "[" + index + "]\", " + value.getClass().getName());
    }
    
    private static Object getElementFromList(List<?> list, Object index) {
        int i = ((Number)index).intValue();
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }
    
    // A List or Object[] index must be a Number and a Context key must be a String, otherwise the
    // cast throws. List and Object[] writes return true. A Map write returns true only when it
    // replaced a non-null value. Context and Repository return their own result.
    private static boolean set(Object stub, Object index, Object value) {
        if (stub instanceof List) {
            setList((List)stub, ((Number)index).intValue(), value);
            return true;
        } else if (stub instanceof Context) {
            return ((Context)stub).set((String)index, value);
        } else if (stub instanceof Map) {
            if (((Map<Object, Object>)stub).put(index, value) != null) {
                return true;
            } else {
                return false;
            }
        } else if (stub instanceof Object[]) {
            ((Object[])stub)[((Number)index).intValue()] = value;
            return true;
        } else if (stub instanceof Repository) {
            return ((Repository)stub).set(index, value);
        } else {
            throw new UnsupportedOperationException();
        }
    }
    
    // An index inside the list replaces, an index equal to the size appends, and a larger index
    // pads with nulls first. Example: size 2, index 4 adds two nulls, then the value, giving size
    // 5 with the value at 4.
    private static void setList(List<Object> list, int index, Object value) {
        if (index < list.size()) {
            list.set(index, value);
        } else if (index != list.size()) {
            while (index > list.size()) {
                list.add(null);
            }
            list.add(value);
        } else {
            list.add(value);
        }
    }
}
