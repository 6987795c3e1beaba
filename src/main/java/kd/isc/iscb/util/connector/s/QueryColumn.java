/*
 * Script function that runs a query and returns only the first column of each row as a list. It
 * keeps a running byte size of the rows checked against the shared limit in QueryList, so an
 * oversized result throws while reading instead of growing further, and the reader is closed
 * whether reading finishes or fails.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.script.core.NativeFunction;

public class QueryColumn
		implements NativeFunction {

	public String name() {
		return "query_column";
	}

	public Object call(ScriptContext ctx, Object[] args) {
		Connection cn = (Connection) args[0];
		
		if (cn == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString("第一个参数数据库连接为空，不能执行SQL查询!", "QueryColumn_0", "isc-iscb-util"));
		}
		
		String sql = D.s(args[1]);
		// With only a connection and SQL, empty lists are used; otherwise args[2] holds the values
		// and args[3] their types.
		List<Object> values = args.length == 2 ? Collections.<Object>emptyList() : (List<Object>) args[2];
		List<Integer> types = args.length == 2 ? Collections.<Integer>emptyList() : (List<Integer>) args[3];
		
		ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, values, types);
		try {
			List<Object> list = new ArrayList<Object>();
			int totalBytes = 0;
			for (DataRow item = reader.read(); item != null; item = reader.read()) {
				// The whole row's size is counted, not only the first column kept.
				totalBytes = QueryList.checkTotalBytes(totalBytes, item);
				list.add(item.getValue(0));
			}
			return list;
		} finally {
			reader.close();
		}
	}
}
