package kd.isc.iscb.util.dt.i;

import kd.isc.iscb.util.dt.D;

public final class LongType extends AbstractSimpleDataType {

	/**
	 * Converts with D.l, so blank text gives 0 and a Date gives its milliseconds.
	 */
	@Override
	public Object narrow(Object value) {
		if (value == null) {
			return null;
		}
		return Long.valueOf(D.l(value));
	}

	@Override
	public String toString() {
		return "bigint";
	}
}
