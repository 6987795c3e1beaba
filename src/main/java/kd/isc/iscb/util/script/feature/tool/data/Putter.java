/*
 * Implements the <+ operator, which adds the value of its right operand to the container given by
 * its left one. Both operands are evaluated on every run of the expression, the value first and
 * then the container. A RestrictedList receives the value through put, and any other ObjectWriter,
 * such as a bloom filter, through write. The expression's result is the container itself.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.io.ObjectWriter;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;

/**
 * <pre>
 * 数据临时存储抽象。
 * a <+ 1;  //将1放入a
 * </pre>
 *
 */
public class Putter implements Operator, Constructor {

    @Override
    public String name() {
        return "<+";
    }

    @Override
    public int priority() {
        return 5;
    }

    @Override
    public int type() {
        return 4;
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        final Object to = pos.getOperand(statement, 0);
        final Object from = pos.getOperand(statement, 1);
        return new Evaluator() {
            @SuppressWarnings("unchecked")
            @Override
            public Object eval(ScriptContext ctx) {
                Object value = Util.eval(ctx, from);
                Object list = Util.eval(ctx, to);
                // A null value is rejected before the container is examined.
                if (value == null) {
                    throw new NullPointerException(from + " is null.");
                }
                // RestrictedList is tested first, so an object that is both kinds gets put rather
                // than write.
                if (list instanceof RestrictedList) {
                    ((RestrictedList) list).put(value);
                } else if (list instanceof ObjectWriter) {
                    ((ObjectWriter<Object>) list).write(value);
                } else {
                    String name = (list == null ? "null" : list.getClass().getName());
                    throw new IllegalArgumentException(to + " is " + name);
                }
                return list;
            }

            @Override
            public String toString() {
                return new StringBuilder().append("(")
                    .append(to).append(Putter.this.name()).append(" ")
                    .append(from).append(")").toString();
            }
        };
    }

}
