package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.dt.D;

/**
 * "get_tables": the names of the tables matching "pattern" (% and _ as in LIKE; default all).
 */
public class GetTables extends DbCommand {

	@Override
	public String getCommand() {
		return "get_tables";
	}

	@Override
	Object exec(Connection cn, Map<String, Object> params) throws SQLException {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> t : Meta.tables(cn, D.s(params.get("pattern"), "%"), new String[] { "TABLE" })) {
			names.add(t.get("name"));
		}
		return names;
	}
}
