package kd.isc.iscb.util.dt.i;

import kd.isc.iscb.util.dt.D;

public final class IntegerType extends AbstractSimpleDataType {

	/**
	 * Converts with D.i, so blank text gives 0 and a decimal is truncated.
	 */
	@Override
	public Object narrow(Object value) {
		if (value == null) {
			return null;
		}
		return Integer.valueOf(D.i(value));
	}

	@Override
	public String toString() {
		return "int";
	}
}
