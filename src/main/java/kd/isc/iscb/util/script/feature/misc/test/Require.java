/*
 * Script statement require. At analysis time it collects its operands; at run time it evaluates
 * them in order, throws IscBizException on the first one that evaluates to null, and returns null
 * when none does. The evaluator's toString renders the call as require(a, b).
 */
package kd.isc.iscb.util.script.feature.misc.test;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;

public class Require implements Constructor {

    @Override
    public String name() {
        return "require"; //$NON-NLS-1$
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        // Operands are fetched once here, not on each eval; the array has one slot fewer than the
        // statement length.
        final Object[] args = new Object[statement.length() - 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = pos.getOperand(statement, i);
        }

        return new Evaluator() {
            @Override
            public Object eval(ScriptContext ctx) {
                for (Object arg : args) {
                    Object value = Util.eval(ctx, arg);
                    if (value == null) {
                        // The message shows the operand expression, not its value, and operands
                        // after the first null are never evaluated.
                        throw new IscBizException(arg + " is null!");
                    }
                }
                return null;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder(Require.this.name()).append('(');

                // b marks the first operand, so ", " is written only between operands.
                boolean b = true;
                for (Object o : args) {
                    if (b) {
                        b = false;
                    } else {
                        sb.append(", ");
                    }
                    sb.append(o);
                }
                sb.append(')');
                return sb.toString();
            }
        };
    }

}
