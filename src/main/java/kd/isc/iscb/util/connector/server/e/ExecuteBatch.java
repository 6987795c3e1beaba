package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.DatabaseError;

/**
 * "execute_batch": runs "sql" once per parameter list in "values" as one JDBC batch and gives the
 * count of rows changed by each.
 */
public class ExecuteBatch extends DbCommand {

	@Override
	public String getCommand() {
		return "execute_batch";
	}

	@Override
	@SuppressWarnings("unchecked")
	Object exec(Connection cn, Map<String, Object> params) {
		PreparedStatement ps = null;
		try {
			ps = cn.prepareStatement(D.s(params.get("sql")));
			for (Object row : (List<Object>) params.get("values")) {
				List<Object> values = (List<Object>) row;
				DbUtil.setParameters(ps, values, types(params, values));
				ps.addBatch();
			}
			List<Integer> counts = new ArrayList<Integer>();
			for (int n : ps.executeBatch()) {
				counts.add(n);
			}
			return counts;
		} catch (SQLException e) {
			throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
		} finally {
			DbUtil.close(ps);
		}
	}
}
