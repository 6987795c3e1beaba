package kd.isc.iscb.util.script.accessor;

import kd.isc.iscb.util.script.core.AccessorByName;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.ToolKit;

/**
 * The "." element: stub.name.
 */
public final class NameAccessor implements AccessorByName, Identifier {

    @Override
    public String name() {
        return ".";
    }

    @Override
    public String toString() {
        return ".";
    }

    @Override
    public Object create(Object stub, String name, Statement smt) {
        // a toolkit's constructor (Data.tuple, Data.mapping...) is taken when the script is read, so it analyses its operands
        if (stub instanceof ToolKit) {
            Object member = ((ToolKit) stub).get(name);
            if (member instanceof Constructor) {
                return member;
            }
        }
        return new NameAccessorImpl(stub, name, smt);
    }
}
