/*
 * Opens JDBC connections through DriverManager and drops tables for test setup and teardown.
 */
package kd.isc.iscb.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections to the local test servers: MariaDB and PostgreSQL, database "test".
 */
public class Databases {

	public static Connection mariadb() throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
	}

	public static Connection postgres() throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
	}

	public static void drop(Connection cn, String table) {
		// IF EXISTS lets setup call this before the table was ever created; the table name goes
		// into the statement as given.
		DbUtil.executeUpdate(cn, "DROP TABLE IF EXISTS " + table);
	}
}
