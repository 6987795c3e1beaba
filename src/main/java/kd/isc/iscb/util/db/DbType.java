package kd.isc.iscb.util.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database dialect: column types for DDL, name case, the identifier quote and how a big query
 * is set up on a connection.
 */
public interface DbType {

	String getDataType(Column c);

	String qualifyTableName(String tableName);

	String qualifyColumnName(String columnName);

	char getQuotChar();

	void setBigQuery(Connection cn) throws SQLException;

	void unsetBigQuery(Connection cn) throws SQLException;

	/**
	 * SQL that yields a row only when the table has one.
	 */
	String emtpyTableTestSQL(Table table);
}
