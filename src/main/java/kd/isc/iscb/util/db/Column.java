package kd.isc.iscb.util.db;

import java.sql.Types;

import kd.isc.iscb.util.dt.DataType;

/**
 * A table column as the database reports it. The bind type folds the national, long and LOB kinds
 * into the plain ones every driver accepts for strings and bytes.
 */
public class Column {

	private final String name;
	private final int orginalSqlType;
	private final int sqlType;
	private final int precision;
	private final int scale;
	private final boolean nullable;
	private final DataType dataType;
	private String binding;
	private boolean primaryKey;

	public Column(String name, int sqlType, int precision, int scale, boolean nullable) {
		this.name = name;
		this.orginalSqlType = sqlType;
		this.sqlType = toBindType(sqlType);
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.dataType = DataTypeUtil.getDataType(sqlType, precision, scale);
		this.binding = name;
	}

	private static int toBindType(int sqlType) {
		switch (sqlType) {
			case Types.NCHAR:
				return Types.CHAR;
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return Types.VARCHAR;
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return Types.VARBINARY;
			default:
				return sqlType;
		}
	}

	/**
	 * Set by the owning table: the name quoted for SQL.
	 */
	void init(char quotChar, boolean primaryKey) {
		this.binding = quotChar + name + quotChar;
		this.primaryKey = primaryKey;
	}

	public String getName() {
		return name;
	}

	public String getBinding() {
		return binding;
	}

	/**
	 * The value narrowed to the column's data type and converted for binding.
	 */
	public Object toSqlParam(Object value) {
		return dataType.forSave(dataType.narrow(value));
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getOrginalSqlType() {
		return orginalSqlType;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isNullable() {
		return nullable;
	}

	public DataType getDataType() {
		return dataType;
	}

	@Override
	public String toString() {
		return name;
	}
}
