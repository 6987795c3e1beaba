package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import kd.isc.iscb.util.dt.D;

/**
 * "get_meta_list": the tables and views matching "pattern" (% and _ as in LIKE; default all), each
 * as {name, type, remarks}.
 */
public class GetMetaList extends DbCommand {

	@Override
	public String getCommand() {
		return "get_meta_list";
	}

	@Override
	Object exec(Connection cn, Map<String, Object> params) throws SQLException {
		return Meta.tables(cn, D.s(params.get("pattern"), "%"), new String[] { "TABLE", "VIEW" });
	}
}
