/*
 * Reads JDBC DatabaseMetaData for the connection's current catalog and schema and turns it into
 * plain maps or a Table for the commands of this package. Names are first put in the database's
 * stored case by storedName. Table names passed to getTables and getColumns act as patterns, so
 * callers that need one table compare the returned TABLE_NAME exactly. Each ResultSet is closed in
 * a finally block.
 */
package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Tables as the JDBC metadata of the connection's own catalog and schema describe them.
 */
final class Meta {

	private Meta() {
	}

	/**
	 * Tables whose names match the pattern (% and _ as in LIKE), each as {name, type, remarks}.
	 * Null types take every kind.
	 */
	static List<Map<String, Object>> tables(Connection cn, String pattern, String[] types) throws SQLException {
		DatabaseMetaData md = cn.getMetaData();
		// The pattern goes to getTables as given, so "_" in it matches any single character.
		ResultSet rs = md.getTables(cn.getCatalog(), cn.getSchema(), pattern, types);
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				t.put("name", rs.getString("TABLE_NAME"));
				t.put("type", rs.getString("TABLE_TYPE"));
				t.put("remarks", rs.getString("REMARKS"));
				list.add(t);
			}
			return list;
		} finally {
			DbUtil.close(rs);
		}
	}

	static Table table(Connection cn, String name) throws SQLException {
		DatabaseMetaData md = cn.getMetaData();
		String n = storedName(md, name);
		List<Column> fields = new ArrayList<Column>();
		ResultSet rs = md.getColumns(cn.getCatalog(), cn.getSchema(), n, "%");
		try {
			while (rs.next()) {
				// "_" in the name is a wildcard to getColumns
				if (n.equals(rs.getString("TABLE_NAME"))) {
					fields.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
							rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
				}
			}
		} finally {
			DbUtil.close(rs);
		}
		// No matching column means the table is not visible in this catalog and schema, which is
		// reported with the localized not-found message.
		if (fields.isEmpty()) {
			throw notFound(name);
		}
		// A driver that does not support quoting reports a space. Trimming turns that into an
		// empty string, which is mapped back to a space character.
		String quote = md.getIdentifierQuoteString().trim();
		// The primary keys are read with the stored name n, the same name that was used for the
		// columns.
		return new Table(n, quote.isEmpty() ? ' ' : quote.charAt(0), fields, primaryKeys(cn, n));
	}

	/**
	 * The primary key columns in key order.
	 */
	static List<String> primaryKeys(Connection cn, String table) throws SQLException {
		ResultSet rs = cn.getMetaData().getPrimaryKeys(cn.getCatalog(), cn.getSchema(), table);
		try {
			// A TreeMap keyed by KEY_SEQ puts composite key columns in key order, whatever order
			// the driver returns the rows in. For a key whose KEY_SEQ is 1 for column b and 2 for
			// column a, the list is [b, a].
			Map<Integer, String> keys = new TreeMap<Integer, String>();
			while (rs.next()) {
				keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
			}
			return new ArrayList<String>(keys.values());
		} finally {
			DbUtil.close(rs);
		}
	}

	/**
	 * The name in the case the database keeps unquoted names in.
	 */
	static String storedName(DatabaseMetaData md, String name) throws SQLException {
		// Upper case is checked first. A database that stores mixed case keeps the name as given,
		// so "Orders" stays "Orders".
		if (md.storesUpperCaseIdentifiers()) {
			return name.toUpperCase(Locale.ENGLISH);
		}
		if (md.storesLowerCaseIdentifiers()) {
			return name.toLowerCase(Locale.ENGLISH);
		}
		return name;
	}

	static IscBizException notFound(String table) {
		return new IscBizException(
				String.format(ResManager.loadKDString("数据表%s不存在！", "Meta_0", "isc-iscb-util"), table));
	}

	static String tableName(Map<String, Object> params) {
		return D.s(params.get("table"));
	}

	/**
	 * {name, primary_keys, fields: [{name, sql_type, precision, scale, nullable}]}
	 */
	static Map<String, Object> toMap(Table t) {
		List<Object> fields = new ArrayList<Object>(t.getFieldCount());
		for (int i = 0; i < t.getFieldCount(); i++) {
			Column c = t.getField(i);
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("name", c.getName());
			f.put("sql_type", c.getOrginalSqlType());
			f.put("precision", c.getPrecision());
			f.put("scale", c.getScale());
			f.put("nullable", c.isNullable());
			fields.add(f);
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", t.getName());
		map.put("primary_keys", names(t.getPrimaryKeys()));
		map.put("fields", fields);
		return map;
	}

	private static List<String> names(List<Column> columns) {
		List<String> names = new ArrayList<String>(columns.size());
		for (Column c : columns) {
			names.add(c.getName());
		}
		return names;
	}
}
