package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * "get_table_info": {name, type, remarks, primary_keys} of "table", without its columns.
 */
public class GetTableInfo extends DbCommand {

	@Override
	public String getCommand() {
		return "get_table_info";
	}

	@Override
	Object exec(Connection cn, Map<String, Object> params) throws SQLException {
		String name = Meta.storedName(cn.getMetaData(), Meta.tableName(params));
		for (Map<String, Object> t : Meta.tables(cn, name, null)) {
			// "_" in the name is a wildcard to getTables
			if (name.equals(t.get("name"))) {
				t.put("primary_keys", Meta.primaryKeys(cn, name));
				return t;
			}
		}
		throw Meta.notFound(Meta.tableName(params));
	}
}
