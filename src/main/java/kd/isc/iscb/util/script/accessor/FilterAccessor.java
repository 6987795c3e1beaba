/*
 * Stateless factory for the "{}" element: its name and its text are both "{}", and each create
 * call wraps the stub, filter and statement in a FilterAccessorImpl.
 */
package kd.isc.iscb.util.script.accessor;

import kd.isc.iscb.util.script.core.AccessorByFilter;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Statement;

/**
 * The "{}" element: stub{filter}.
 */
public final class FilterAccessor implements AccessorByFilter, Identifier {

    @Override
    public String name() {
        return "{}";
    }

    @Override
    public String toString() {
        return "{}";
    }

    @Override
    public Object create(Object stub, Object filter, Statement smt) {
        // A new accessor on every call; nothing is shared or cached.
        return new FilterAccessorImpl(stub, filter, smt);
    }
}
