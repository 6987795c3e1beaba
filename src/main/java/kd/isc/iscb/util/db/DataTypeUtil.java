package kd.isc.iscb.util.db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.Date;
import java.util.function.Function;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.dt.i.AbstractSimpleDataType;
import kd.isc.iscb.util.dt.i.BinaryType;
import kd.isc.iscb.util.dt.i.DecimalType;
import kd.isc.iscb.util.dt.i.LongType;
import kd.isc.iscb.util.dt.i.StringType;

/**
 * Maps between JDBC type codes (java.sql.Types), Java values and data types.
 */
public class DataTypeUtil {

	private static final DataType TIMESTAMP = new SimpleType("timestamp", D::t);
	private static final DataType BOOLEAN = new SimpleType("boolean", D::x);
	private static final DataType DOUBLE = new SimpleType("double",
			v -> v instanceof Number ? ((Number) v).doubleValue() : D.n(v).doubleValue());
	private static final DataType RAW = new SimpleType("object", v -> v);

	/**
	 * The JDBC type a Java value binds as. Anything not listed binds as VARCHAR through its text.
	 */
	public static int getSqlType(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return Types.INTEGER;
		}
		if (value instanceof Long) {
			return Types.BIGINT;
		}
		if (value instanceof BigDecimal || value instanceof BigInteger) {
			return Types.DECIMAL;
		}
		if (value instanceof Double || value instanceof Float) {
			return Types.DOUBLE;
		}
		if (value instanceof Boolean) {
			return Types.BOOLEAN;
		}
		if (value instanceof Date) {
			return Types.TIMESTAMP;
		}
		if (value instanceof byte[]) {
			return Types.VARBINARY;
		}
		return Types.VARCHAR;
	}

	public static DataType getDataType(int sqlType) {
		return getDataType(sqlType, 0, -1);
	}

	/**
	 * A precision of 0 means no length limit and a negative scale keeps decimals as they come.
	 * Types with no data type of their own (ARRAY, OTHER...) pass values through unchanged.
	 */
	public static DataType getDataType(int sqlType, int precision, int scale) {
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return new StringType(precision, false);
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.NCLOB:
				return new StringType(precision, true);
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return DataTypes.INTEGER;
			case Types.BIGINT:
				return new LongType();
			case Types.NUMERIC:
			case Types.DECIMAL:
				return new DecimalType(precision, scale);
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				return DOUBLE;
			case Types.BIT:
			case Types.BOOLEAN:
				return BOOLEAN;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.TIME_WITH_TIMEZONE:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return TIMESTAMP;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return new BinaryType(precision);
			default:
				return RAW;
		}
	}

	/**
	 * Null stays null; any other value goes through the conversion.
	 */
	private static final class SimpleType extends AbstractSimpleDataType {
		private final String name;
		private final Function<Object, Object> conversion;

		SimpleType(String name, Function<Object, Object> conversion) {
			this.name = name;
			this.conversion = conversion;
		}

		@Override
		public Object narrow(Object value) {
			return value == null ? null : conversion.apply(value);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
