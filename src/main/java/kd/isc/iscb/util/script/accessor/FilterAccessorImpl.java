/*
 * Accessor for stub{filter} expressions. Both parts are stored unevaluated and evaluated again on
 * each access. Reading selects from a Repository by the filter or calls a NativeFunction with the
 * filter as its only argument. Writing is supported only for a Repository, through modify.
 */
package kd.isc.iscb.util.script.accessor;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Accessor;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Repository;
import kd.isc.iscb.util.script.core.Statement;

public class FilterAccessorImpl implements Accessor {

    private Object stub;
    private Object filter;
    private Statement smt;

    public FilterAccessorImpl(Object stub, Object filter, Statement smt) {
        this.stub = stub;
        this.filter = filter;
        this.smt = smt;
    }

    @Override
    public Object set(ScriptContext ctx, Object value) {
        // In set, the filter is evaluated only after the stub is known to be a Repository; eval
        // below evaluates both parts before any type check.
        Object stub = Util.eval(ctx, this.stub);
        if (stub instanceof Repository) {
            Object filter = Util.eval(ctx, this.filter);
            return ((Repository) stub).modify(filter, value);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Object eval(ScriptContext ctx) {
        Object stub = Util.eval(ctx, this.stub);
        Object filter = Util.eval(ctx, this.filter);
        if (stub instanceof Repository) {
            return ((Repository)stub).select(filter);
        }

        if (stub instanceof NativeFunction) {
            return ((NativeFunction)stub).call(ctx, new Object[] {filter});
        }

        // Error messages show the unevaluated stub expression and the statement's line, not the
        // evaluated value.
        if (stub == null) {
            throw new UnsupportedOperationException("'" + this.stub + "' is null. line : " + smt.line());
        } else {
            String message = "'" + this.stub + "' is not a Repository or a Function. line : " + smt.line();
            throw new UnsupportedOperationException(message);
        }
    }

    public Object getFilter() {
        return filter;
    }

    public Object getStub() {
        return stub;
    }

    @Override
    public String toString() {
        return this.stub + "{" + this.filter + "}";
    }
}
