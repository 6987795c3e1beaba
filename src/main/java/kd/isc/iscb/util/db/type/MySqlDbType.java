/*
 * Maps JDBC column types to MySQL DDL types and supplies lower-case name folding, backtick quoting
 * and a LIMIT-based one-row probe; the big-query hooks do nothing.
 */
package kd.isc.iscb.util.db.type;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.Table;

public class MySqlDbType implements DbType {
	@Override
	public String getDataType(Column c ) {
		int length = c.getPrecision();
		switch(c.getOrginalSqlType()){
			// NCHAR shares CHAR's mapping, so national and plain fixed-length text give the same
			// CHAR(n).
			case Types.CHAR:
			case Types.NCHAR:
				return new StringBuilder("CHAR(").append(length).append(")").toString();
			case Types.DATE:
				return "DATE";
			case  Types.TIME:
				return "TIME";
			case  Types.TIMESTAMP:
				return "DATETIME";
			case Types.BIT:
				return "BIT";
			case Types.TINYINT:
				return "TINYINT";
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return "BIGINT";
			case Types.NUMERIC:
			case Types.DECIMAL:
				return new StringBuilder("DECIMAL(").append(length).append(",").append(c.getScale()).append(")").toString();
			// All three floating kinds widen to DOUBLE, so a REAL column gains precision rather
			// than losing it.
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				return "DOUBLE";
			// BINARY and VARBINARY both become VARBINARY: length 4000 gives VARBINARY(4000), 4001
			// gives longblob.
			case Types.BINARY:
			case Types.VARBINARY:
				if(length <= 4000) {
					return new StringBuilder("VARBINARY(").append(length).append(")").toString();
				}else{
					return "longblob";
				}
			case Types.VARCHAR:
			case Types.NVARCHAR:
				// Same 4000 cut-off as the binary types: 255 gives VARCHAR(255), 5000 gives
				// LONGTEXT.
				if(length <= 4000) {
					return new StringBuilder("VARCHAR(").append(length).append(")").toString();
				}else{
					return "LONGTEXT";
				}
			case Types.SMALLINT:
				return "SMALLINT";
			case Types.LONGNVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return "LONGTEXT";  
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return  "longblob";
			case Types.ROWID:
				return "BINARY(16)";
			default:
				throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "MySqlDbType_1", "isc-iscb-util"),c.getOrginalSqlType()));
		}
	}

	@Override
	public String qualifyTableName(String tableName) {
		return tableName.toLowerCase(Locale.ENGLISH);
	}

	@Override
	public String qualifyColumnName(String columnName) {
		return columnName.toLowerCase(Locale.ENGLISH);
	}

	@Override
	public char getQuotChar() {
		// Backticks are MySQL's identifier quote, unlike the double quote returned by the other
		// types here.
		return '`';
	}

	@Override
	public void setBigQuery(Connection src) {

	}

	@Override
	public void unsetBigQuery(Connection src) {

	}

	@Override
	public String emtpyTableTestSQL(Table table) {
		// LIMIT 0,1 means skip zero rows and return at most one.
		return new StringBuilder().append("SELECT 1 FROM ").append(table.getQuotedName()).append(" LIMIT 0,1").toString();
	}
}
