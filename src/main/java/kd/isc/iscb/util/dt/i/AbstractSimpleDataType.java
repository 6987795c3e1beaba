package kd.isc.iscb.util.dt.i;

import kd.isc.iscb.util.dt.DataType;

/**
 * Base of the scalar types: the inner value is saved and written as JSON as it is.
 */
public abstract class AbstractSimpleDataType implements DataType {

	@Override
	public Object forSave(Object innerValue) {
		return innerValue;
	}

	@Override
	public Object forJson(Object innerValue) {
		return innerValue;
	}
}
