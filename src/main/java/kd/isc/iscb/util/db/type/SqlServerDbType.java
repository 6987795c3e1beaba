/*
 * Maps JDBC column types to SQL Server DDL types, with a 4000 cut-off that moves long binary
 * columns to IMAGE and long text to TEXT or NTEXT. Names are returned unchanged, quoting uses
 * double quotes, and the big-query hooks do nothing.
 */
package kd.isc.iscb.util.db.type;

import java.sql.Connection;
import java.sql.Types;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.Table;

public class SqlServerDbType implements DbType {
	@Override
	public String getDataType(Column c) {
		int length = c.getPrecision();
		switch (c.getOrginalSqlType()) {
			case Types.BIT:
				return "BIT";
			case Types.TINYINT:
				return "tinyint";
			case Types.BIGINT:
				return "bigint";
			case Types.INTEGER:
				return "int";
			case Types.SMALLINT:
				return "smallint";
			case Types.CHAR:
				return new StringBuilder("CHAR(").append(length).append(")").toString();
			case Types.NUMERIC:
			case Types.DECIMAL:
				return new StringBuilder("decimal(").append(length).append(",").append(c.getScale()).append(")").toString();

			case Types.NCHAR:
				return new StringBuilder("NCHAR(").append(length).append(")").toString();
			case Types.BINARY:
				// Length 4000 gives BINARY(4000); 4001 or more becomes IMAGE, as does VARBINARY
				// below.
				if (length <= 4000) {
					return new StringBuilder("BINARY(").append(length).append(")").toString();
				} else {
					return "IMAGE";
				}
			case Types.VARBINARY:
				if (length <= 4000) {
					return new StringBuilder("VARBINARY(").append(length).append(")").toString();
				} else {
					return "IMAGE";
				}
			case Types.VARCHAR:
				if (length <= 4000) {
					return new StringBuilder("VARCHAR(").append(length).append(")").toString();
				} else {
					return "TEXT";
				}
			// National text keeps its own types: NVARCHAR(n) up to 4000 and NTEXT beyond, matching
			// LONGNVARCHAR and NCLOB.
			case Types.NVARCHAR:
				if (length <= 4000) {
					return new StringBuilder("NVARCHAR(").append(length).append(")").toString();
				} else {
					return "NTEXT";
				}

			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return "FLOAT";
			case Types.TIME:
				return "TIME";
			case Types.DATE:
				return "DATE";
			case Types.TIMESTAMP:
				// TIMESTAMP becomes DATETIME rather than a type with a scale, so the column's
				// scale is not used.
				return "DATETIME";

			case Types.LONGNVARCHAR:
			case Types.NCLOB:
				return "NTEXT";

			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "IMAGE";
			case Types.ROWID:
				// A row id is kept as a fixed 16-byte binary.
				return "BINARY(16)";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "TEXT";
			default:
				throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "SqlServerDbType_1", "isc-iscb-util"), c.getOrginalSqlType()));
		}
	}

	@Override
	public String qualifyTableName(String tableName) {
		// Names pass through unchanged, so their case is exactly what the caller gave.
		return tableName;
	}

	@Override
	public String qualifyColumnName(String columnName) {
		return columnName;
	}

	@Override
	public char getQuotChar() {
		return '"';
	}

	@Override
	public void setBigQuery(Connection src) {

	}

	@Override
	public void unsetBigQuery(Connection src) {

	}

	@Override
	public String emtpyTableTestSQL(Table table) {
		// TOP 1 limits the probe to one row; no rows means the table is empty.
		return new StringBuilder().append("SELECT TOP 1 1 FROM ").append(table.getQuotedName()).toString();
	}

}
