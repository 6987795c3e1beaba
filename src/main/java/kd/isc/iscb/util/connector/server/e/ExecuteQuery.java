package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.s.QueryList;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.Returns;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;

/**
 * "execute_query": runs "sql" with "values" (and "types") and gives {"rows": [...]} in chunks of at
 * most "batch_size" rows (default 1000), each marked with "$has_more". The bytes of one chunk are
 * held to ISC_QUERY_MAX_SIZE.
 */
public class ExecuteQuery implements CommandExecutor {

	@Override
	public String getCommand() {
		return "execute_query";
	}

	@Override
	public void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns) {
		int size = params.containsKey("batch_size") ? D.i(params.get("batch_size")) : 1000;
		List<Object> values = DbCommand.values(params);
		Connection cn = ctx.getConnection();
		try {
			ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, D.s(params.get("sql")), values,
					DbCommand.types(params, values));
			try {
				List<DataRow> rows = new ArrayList<DataRow>();
				long bytes = 0;
				for (DataRow row = reader.read(); row != null; row = reader.read()) {
					// a full chunk is sent only once another row shows there is more
					if (rows.size() >= size) {
						returns.setResult(chunk(rows), true);
						rows = new ArrayList<DataRow>();
						bytes = 0;
					}
					bytes += DbUtil.calcBytes(row);
					QueryList.checkTotalBytes(bytes);
					rows.add(row);
				}
				returns.setResult(chunk(rows), false);
			} finally {
				reader.close();
			}
		} finally {
			ctx.dispose(cn);
		}
	}

	private static Map<String, Object> chunk(List<DataRow> rows) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rows", rows);
		return map;
	}
}
