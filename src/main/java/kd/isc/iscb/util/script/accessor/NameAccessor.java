package kd.isc.iscb.util.script.accessor;

import kd.isc.iscb.util.script.core.AccessorByName;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Statement;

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
		return new NameAccessorImpl(stub, name, smt);
	}
}
