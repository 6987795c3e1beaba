/*
 * Identifier named "[]" that builds an IndexAccessorImpl for stub[index] expressions. It first
 * checks that the brackets hold exactly one expression.
 */
package kd.isc.iscb.util.script.accessor;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.analyzer.expr.ListConstructor;
import kd.isc.iscb.util.script.core.AccessorByIndex;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Statement;

public final class IndexAccessor implements AccessorByIndex, Identifier {

    @Override
    public String name() {
        return "[]";
    }

    @Override
    public String toString() {
        return "[]";
    }

    @Override
    public Object create(Object stub, ListConstructor index, Statement smt) throws ScriptException {
        check(index, smt);
        return new IndexAccessorImpl(stub, index, smt);
    }

    /**
     * Empty brackets and comma-separated indexes are both rejected with a ScriptException that
     * carries the statement's line.
     */
    private void check(ListConstructor c, Statement smt) throws ScriptException {
        if (c.length() == 0) {
            throw new ScriptException("Expression expected after [  . line : " + smt.line());
        }
        if (c.length() > 1) {
            throw new ScriptException("Multi-dimensional array not supported! line : " + smt.line());
        }
    }
}
