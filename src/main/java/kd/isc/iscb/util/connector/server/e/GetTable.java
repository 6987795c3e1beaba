/*
 * Reads a table's columns and primary key with Meta.table, which throws when no column matches,
 * and turns them into a map with Meta.toMap.
 */
package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * "get_table": the columns and primary key of "table".
 */
public class GetTable extends DbCommand {

	@Override
	public String getCommand() {
		return "get_table";
	}

	@Override
	Object exec(Connection cn, Map<String, Object> params) throws SQLException {
		return Meta.toMap(Meta.table(cn, Meta.tableName(params)));
	}
}
