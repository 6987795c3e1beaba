/*
 * Holds the one IntegerType that DataTypeUtil returns for TINYINT, SMALLINT and INTEGER columns.
 */
package kd.isc.iscb.util.dt;

import kd.isc.iscb.util.dt.i.IntegerType;

public final class DataTypes {

	public static final DataType INTEGER = new IntegerType();

	private DataTypes() {
	}
}
