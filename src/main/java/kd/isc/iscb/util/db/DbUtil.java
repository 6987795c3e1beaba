package kd.isc.iscb.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.dt.i.Hex;
import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.misc.mem.ObjectSizeIgnored;
import kd.isc.iscb.util.script.misc.log.Logger;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

/**
 * JDBC helpers. Values are bound as parameters by the JDBC type given beside each one; a null
 * value is bound as NULL of that type. Binary columns are read back as hex text. Statements are
 * closed here; the connection is left to the caller.
 */
public class DbUtil {

	public static int executeUpdate(Connection cn, String sql) {
		Statement st = null;
		try {
			st = cn.createStatement();
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
		} finally {
			close(st);
		}
	}

	public static int executeUpdate(Connection cn, String sql, List<Object> values, List<Integer> types) {
		PreparedStatement ps = null;
		try {
			ps = cn.prepareStatement(sql);
			setParameters(ps, values, types);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
		} finally {
			close(ps);
		}
	}

	public static Object executeScalar(Connection cn, String sql) {
		return executeScalar(cn, sql, new ArrayList<Object>(0), new ArrayList<Integer>(0));
	}

	/**
	 * The first column of the first row, or null when there is no row.
	 */
	public static Object executeScalar(Connection cn, String sql, List<Object> values, List<Integer> types) {
		DataRow row = executeRow(cn, sql, values, types);
		return row == null ? null : row.getValue(0);
	}

	public static DataRow executeRow(Connection cn, String sql) {
		return executeRow(cn, sql, new ArrayList<Object>(0), new ArrayList<Integer>(0));
	}

	/**
	 * The first row, or null when the query yields none.
	 */
	public static DataRow executeRow(Connection cn, String sql, List<Object> values, List<Integer> types) {
		ObjectReader<DataRow> reader = executeQuery(cn, sql, values, types);
		try {
			return reader.read();
		} finally {
			reader.close();
		}
	}

	public static List<DataRow> executeList(Connection cn, String sql, List<Object> values, List<Integer> types) {
		ObjectReader<DataRow> reader = executeQuery(cn, sql, values, types);
		try {
			List<DataRow> list = new ArrayList<DataRow>();
			for (DataRow row = reader.read(); row != null; row = reader.read()) {
				list.add(row);
			}
			return list;
		} finally {
			reader.close();
		}
	}

	/**
	 * Rows are read one at a time. The reader closes itself after the last row; a reader left
	 * before the end must be closed by the caller.
	 */
	public static ObjectReader<DataRow> executeQuery(Connection cn, String sql, List<Object> values, List<Integer> types) {
		PreparedStatement ps = null;
		try {
			ps = cn.prepareStatement(sql);
			setParameters(ps, values, types);
			return new RowReader(ps, ps.executeQuery());
		} catch (SQLException e) {
			close(ps);
			throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
		}
	}

	public static void setParameters(PreparedStatement ps, List<Object> values, List<Integer> types) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			int type = types.get(i);
			if (value == null) {
				ps.setNull(i + 1, type);
			} else {
				ps.setObject(i + 1, value, type);
			}
		}
	}

	public static List<DataRow> toList(ResultSet rs) throws SQLException {
		String[] labels = getLabels(rs);
		int[] types = getTypes(rs);
		List<DataRow> list = new ArrayList<DataRow>();
		while (rs.next()) {
			list.add(readRow(rs, labels, types));
		}
		return list;
	}

	private static String[] getLabels(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		String[] labels = new String[md.getColumnCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = md.getColumnLabel(i + 1);
		}
		return labels;
	}

	private static int[] getTypes(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int[] types = new int[md.getColumnCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = md.getColumnType(i + 1);
		}
		return types;
	}

	private static DataRow readRow(ResultSet rs, String[] labels, int[] types) throws SQLException {
		DataRow row = new DataRow();
		for (int i = 0; i < labels.length; i++) {
			row.put(labels[i], readValue(rs, i + 1, types[i]));
		}
		return row;
	}

	private static Object readValue(ResultSet rs, int i, int type) throws SQLException {
		switch (type) {
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				byte[] bytes = rs.getBytes(i);
				return bytes == null ? null : Hex.encode(bytes);
			case Types.CLOB:
			case Types.NCLOB:
				return rs.getString(i);
			case Types.TIMESTAMP:
				return rs.getTimestamp(i);
			default:
				return rs.getObject(i);
		}
	}

	/**
	 * Closes each one that is not null, ignoring any error.
	 */
	public static void close(AutoCloseable... items) {
		for (AutoCloseable item : items) {
			if (item != null) {
				try {
					item.close();
				} catch (Throwable e) {
					// ignored: nothing more can be done while closing
				}
			}
		}
	}

	public static int calcBytes(DataRow row) {
		return (int) Math.min(Integer.MAX_VALUE, getObjectSize(row));
	}

	/**
	 * A rough estimate in bytes of the object and what it holds: text at two bytes a char, maps,
	 * collections and arrays with their elements. ObjectSizeIgnored objects count nothing.
	 */
	public static long getObjectSize(Object o) {
		if (o == null || o instanceof ObjectSizeIgnored) {
			return 0;
		}
		if (o instanceof CharSequence) {
			return 40 + 2L * ((CharSequence) o).length();
		}
		if (o instanceof byte[]) {
			return 16 + ((byte[]) o).length;
		}
		if (o instanceof Map) {
			long size = 48;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				size += 32 + getObjectSize(e.getKey()) + getObjectSize(e.getValue());
			}
			return size;
		}
		if (o instanceof Collection) {
			long size = 40;
			for (Object e : (Collection<?>) o) {
				size += 8 + getObjectSize(e);
			}
			return size;
		}
		if (o instanceof Object[]) {
			long size = 16;
			for (Object e : (Object[]) o) {
				size += 8 + getObjectSize(e);
			}
			return size;
		}
		return 16;
	}

	public static Logger getLogger() {
		return LoggerFactory.REF.get().getLogger(DbUtil.class);
	}

	private static final class RowReader implements ObjectReader<DataRow> {
		private PreparedStatement ps;
		private ResultSet rs;
		private final String[] labels;
		private final int[] types;

		RowReader(PreparedStatement ps, ResultSet rs) throws SQLException {
			this.ps = ps;
			this.rs = rs;
			this.labels = getLabels(rs);
			this.types = getTypes(rs);
		}

		@Override
		public DataRow read() {
			if (rs == null) {
				return null;
			}
			try {
				if (rs.next()) {
					return readRow(rs, labels, types);
				}
				close();
				return null;
			} catch (SQLException e) {
				close();
				throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
			}
		}

		@Override
		public void close() {
			DbUtil.close(rs, ps);
			rs = null;
			ps = null;
		}
	}
}
