package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.Returns;
import kd.isc.iscb.util.db.DataTypeUtil;
import kd.isc.iscb.util.err.DatabaseError;

/**
 * A command with one result, run on a connection of the context that is given back afterwards.
 */
abstract class DbCommand implements CommandExecutor {

	@Override
	public void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns) {
		Connection cn = ctx.getConnection();
		try {
			returns.setResult(exec(cn, params));
		} catch (SQLException e) {
			throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
		} finally {
			ctx.dispose(cn);
		}
	}

	abstract Object exec(Connection cn, Map<String, Object> params) throws SQLException;

	/**
	 * The SQL parameters under "values", none when absent.
	 */
	@SuppressWarnings("unchecked")
	static List<Object> values(Map<String, Object> params) {
		List<Object> values = (List<Object>) params.get("values");
		return values == null ? Collections.emptyList() : values;
	}

	/**
	 * The JDBC types under "types"; when absent, each value's own type.
	 */
	@SuppressWarnings("unchecked")
	static List<Integer> types(Map<String, Object> params, List<Object> values) {
		List<Integer> types = (List<Integer>) params.get("types");
		if (types != null) {
			return types;
		}
		types = new ArrayList<Integer>(values.size());
		for (Object v : values) {
			types.add(DataTypeUtil.getSqlType(v));
		}
		return types;
	}
}
