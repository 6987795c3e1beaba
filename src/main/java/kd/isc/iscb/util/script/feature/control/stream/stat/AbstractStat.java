/*
 * Base for statistic constructors that fold a collection into one value. analyze takes the source
 * expression and an optional per-item expression from the statement. The returned Evaluator
 * evaluates the source and walks a Map's entries or an Iterable's elements. It passes each item
 * through the value getter, feeds each result to the subclass's collect, and returns what end
 * makes of the final buffer.
 */
package kd.isc.iscb.util.script.feature.control.stream.stat;

import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.ConstructorProxy;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.feature.control.stream.ValueGetter;

public abstract class AbstractStat implements Constructor {
    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        // last is 1 when the statement has two operands (length 3 gives 1). Otherwise there is no
        // item expression, and ValueGetter.CURRENT uses each item as is.
        int last = statement.length() - 2;
        Object stub;
        ValueGetter expr;
        // With a ConstructorProxy head the order is swapped: given two operands, the source is
        // operand 1 and the item expression is operand 0.
        if (statement.get(0) instanceof ConstructorProxy) {
            stub = pos.getOperand(statement, last == 1 ? 1 : 0);
            expr = last == 1 ? new ValueGetter.ExprGetter(pos.getOperand(statement, 0)) : ValueGetter.CURRENT;
        } else {
            stub = pos.getOperand(statement, 0);
            expr = last == 1 ? new ValueGetter.ExprGetter(pos.getOperand(statement, 1)) : ValueGetter.CURRENT;
        }
        return createEvalutor(stub, expr);
    }

    private Object createEvalutor(final Object stub, final ValueGetter expr) {
        return new Evaluator() {
            @Override
            public Object eval(ScriptContext ctx) {
                Object c = Util.eval(ctx, stub);
                if (c == null) {
                    return null;
                }
                // Map is tested before Iterable, so a map is always visited by entries; a non-null
                // value of any other type throws.
                if (c instanceof Map) {
                    return visitMap(ctx, (Map<?, ?>) c, expr);
                } else if (c instanceof Iterable) {
                    return visitCollection(ctx, (Iterable<?>)c, expr);
                }
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("%1$s 的实际类型是：%2$s", "AbstractStat_1", "isc-iscb-util"), new Object[] {stub, c.getClass().getName()}));
            }
        };
    }

    /**
     * Called once after the last item; on empty input it receives null.
     */
    protected abstract Object end(Object buffer);

    /**
     * Gets the previous buffer, null for the first item, and returns the buffer to carry forward.
     */
    protected abstract Object collect(Object buffer, Object value);

    private Object visitCollection(ScriptContext ctx, Iterable<?> c, ValueGetter expr) {
        Object buffer = null;
        Iterator<?> it = c.iterator();
        while (it.hasNext()) {
            Object value = expr.eval(ctx, it.next());
            buffer = collect(buffer, value);
        }
        return end(buffer);
    }

    private Object visitMap(ScriptContext ctx, Map<?, ?> c, ValueGetter expr) {
        Object buffer = null;
        for (Map.Entry<?, ?> e : c.entrySet()) {
            Object value = expr.eval(ctx, e);
            buffer = collect(buffer, value);
        }
        return end(buffer);
    }
}
