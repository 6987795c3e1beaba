/*
 * Lists a table's indexes from JDBC metadata. getIndexInfo gives one row per index column, and the
 * rows are grouped by index name. The LinkedHashMap keeps the indexes in the order the driver
 * first reports them.
 */
package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.db.DbUtil;

/**
 * "get_index_info": the indexes of "table", each as {name, unique, columns} with the columns in
 * index order.
 */
public class GetIndexInfo extends DbCommand {

	@Override
	public String getCommand() {
		return "get_index_info";
	}

	@Override
	@SuppressWarnings("unchecked")
	Object exec(Connection cn, Map<String, Object> params) throws SQLException {
		DatabaseMetaData md = cn.getMetaData();
		// The name is put in the case the database stores unquoted names in, so on an upper-case
		// store a request for "orders" looks up "ORDERS".
		String table = Meta.storedName(md, Meta.tableName(params));
		Map<String, Map<String, Object>> indexes = new LinkedHashMap<String, Map<String, Object>>();
		// unique=false asks for all indexes, not only unique ones; approximate=false asks for
		// exact rather than estimated data.
		ResultSet rs = md.getIndexInfo(cn.getCatalog(), cn.getSchema(), table, false, false);
		try {
			while (rs.next()) {
				String name = rs.getString("INDEX_NAME");
				// statistics rows carry no index
				if (name == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) {
					continue;
				}
				Map<String, Object> index = indexes.get(name);
				// The first row of an index sets its name and uniqueness. Later rows of the same
				// index only add their column.
				if (index == null) {
					index = new LinkedHashMap<String, Object>();
					index.put("name", name);
					index.put("unique", !rs.getBoolean("NON_UNIQUE"));
					index.put("columns", new ArrayList<String>());
					indexes.put(name, index);
				}
				((List<String>) index.get("columns")).add(rs.getString("COLUMN_NAME"));
			}
		} finally {
			DbUtil.close(rs);
		}
		return new ArrayList<Object>(indexes.values());
	}
}
