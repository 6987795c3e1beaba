package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;

/**
 * "execute_update": runs "sql" with "values" (and "types") and gives the count of rows changed.
 */
public class ExecuteUpdate extends DbCommand {

	@Override
	public String getCommand() {
		return "execute_update";
	}

	@Override
	Object exec(Connection cn, Map<String, Object> params) {
		List<Object> values = values(params);
		return DbUtil.executeUpdate(cn, D.s(params.get("sql")), values, types(params, values));
	}
}
