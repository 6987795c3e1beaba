/*
 * Runs a SELECT that SelectParser has already turned into SQL text with " #{n} " marks, binding
 * script values again on each evaluation. eval first rewrites every mark into JDBC placeholders or
 * a null literal while collecting values and SQL types in matching order, then prepares and runs
 * the statement on a connection taken from the stub or the current SQL runtime. With no readers
 * the rows are returned as a list; otherwise the first row feeds the scalar variables, all rows
 * feed the list variables, and a Boolean tells whether any row matched.
 */
package kd.isc.iscb.util.script.feature.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.connector.s.QueryList;
import kd.isc.iscb.util.db.DataTypeUtil;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.feature.op.compare.Is;

public class SelectExecutor implements Evaluator {

	/**
	 * SQL text holding one " #{n} " mark per entry of params; eval rewrites a local copy and
	 * leaves this field unchanged.
	 */
	private String sql;
	/**
	 * Readers split by isArray: scalar readers take values from the first row only, array readers
	 * collect one value per row.
	 */
	private ValueReader[] single_readers;
	private ValueReader[] multi_readers;
	/**
	 * Script expression that is evaluated to a Connection; null means the current connection from
	 * SqlRuntime is used.
	 */
	private Object connStub;
	private List<Object> params;
	/**
	 * Declared SQL type per mark, parallel to params; a null entry means the type is inferred from
	 * the value at run time.
	 */
	private List<Integer> types;

	public SelectExecutor(String sql, List<ValueReader> readers, Object connStub, List<Object> params, List<Integer> types) {
		this.sql = sql;
		this.connStub = connStub;
		this.params = params;
		this.types = types;
		prepareReaders(readers);

	}

	private void prepareReaders(List<ValueReader> readers) {
		List<ValueReader> single_readers = new ArrayList<ValueReader>();
		List<ValueReader> multi_readers = new ArrayList<ValueReader>();
		for (ValueReader reader : readers) {
			if (reader.isArray()) {
				multi_readers.add(reader);
			} else {
				single_readers.add(reader);
			}
		}
		this.single_readers = single_readers.toArray(new ValueReader[single_readers.size()]);
		this.multi_readers = multi_readers.toArray(new ValueReader[multi_readers.size()]);
	}

	@Override
	public Object eval(ScriptContext ctx) {
		// These locals shadow the fields and hold one entry per '?' actually emitted, so a
		// collection parameter can add several entries and an empty value adds none.
		List<Object> values = new ArrayList<Object>(params.size());
		List<Integer> types = new ArrayList<Integer>(params.size());
		String sql = prepareParameters(ctx, this.sql, values, types);

		PreparedStatement ps = prepareStatement(ctx, sql);

		ResultSet rs = null;
		try {
			DbUtil.setParameters(ps, values, types);
			rs = ps.executeQuery();
			Object result = assembleResult(ctx, rs);
			// The byte check applies to whatever is returned, either the list of rows or the
			// Boolean from readData.
			QueryList.checkTotalBytes(result);
			return result;
		} catch (SQLException e) {
			throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
		} finally {
			DbUtil.close(ps, rs);
		}
	}

	private Object assembleResult(ScriptContext ctx, ResultSet rs) throws SQLException {
		if (hasNoReaders()) {
			return DbUtil.toList(rs);
		}
		return readData(ctx, rs);
	}

	private boolean hasNoReaders() {
		if ((single_readers.length == 0) && (multi_readers.length == 0)) {
			return true;
		}
		return false;
	}

	private PreparedStatement prepareStatement(ScriptContext ctx, String sql) {
		try {
			Connection cn = getConnection(ctx);
			return cn.prepareStatement(sql);
		} catch (SQLException e) {
			throw DatabaseError.PREPARED_STATEMENT_FAILURE.create(e, sql);
		}
	}

	/**
	 * Single readers consume the first row before returnList, whose do-while starts on that same
	 * row, so the lists also include it. Returns true when at least one row matched.
	 */
	private boolean readData(ScriptContext ctx, ResultSet rs) throws SQLException {
		if (rs.next()) {
			returnRow(ctx, rs);
			returnList(ctx, rs);
			return true;
		}
		returnNull(ctx);
		return false;
	}

	private Connection getConnection(ScriptContext ctx) {
		if (connStub == null) {
			Connection cn = SqlRuntime.getCurrent();
			if ((cn) != null) {
				return cn;
			}
			throw new IscBizException(ResManager.loadKDString("当前环境没有设置数据库连接！","SelectExecutor_0","isc-iscb-util"));
		}
		// The stub is evaluated in the script context each call and its result is cast to
		// Connection.
		Connection cn = (Connection) Util.eval(ctx, connStub);
		if (cn != null) {
			return cn;
		}
		throw new IscBizException(String.format(ResManager.loadKDString("当前环境没有设置数据库连接“%s”！","SelectExecutor_2","isc-iscb-util"), connStub));
	}

	/**
	 * Marks are replaced in index order 0..n-1, and SelectParser writes them into the SQL in that
	 * same order, so the values list lines up with the '?' positions. An empty value becomes the
	 * literal null and binds nothing.
	 */
	private String prepareParameters(ScriptContext ctx, String sql, List<Object> values, List<Integer> types) {
		int size = params.size();
		for (int i = 0; i < size; i++) {
			Object value = getParamValue(ctx, i);
			if (Is.testEmpty(value)) {
				sql = SelectParser.replace(sql, i, "null");
			} else if (value instanceof Collection) {
				sql = replaceParamWithCollection(sql, i, (Collection<?>) value, values, types);
			} else {
				sql = replaceParamWithSingleValue(sql, i, value, values, types);
			}
		}
		return sql;
	}

	private String replaceParamWithCollection(String sql, int paramIndex, Collection<?> list, List<Object> values, List<Integer> types) {
		// The pair starts with the declared type and no DataType; checkDataType fills it on the
		// first non-null element and the pair is then reused, so every element is converted with
		// that one type. Example: no declared type and [3, null, 5] gives "?, NULL, ?" with both
		// bound values typed from 3.
		Pair<Integer, DataType> param = new Pair<Integer, DataType>(this.types.get(paramIndex), null);
		StringBuilder placeHolder = new StringBuilder();
		for (Object value : list) {
			if (placeHolder.length() > 0) {
				placeHolder.append(", ");
			}
			if (value == null) {
				placeHolder.append("NULL");
				continue;
			}
			param = appendParamValue(values, types, placeHolder, param, value);
		}
		sql = SelectParser.replace(sql, paramIndex, placeHolder.toString());
		return sql;
	}

	private Pair<Integer, DataType> appendParamValue(List<Object> values, List<Integer> types, StringBuilder placeHolder, Pair<Integer, DataType> param, Object value) {
		param = checkDataType(param, value);
		DataType dt = param.getValue();
		placeHolder.append('?');
		// narrow followed by forSave converts the value into the form that is bound for this data
		// type.
		Object innerValue = dt.forSave(dt.narrow(value));
		values.add(innerValue);
		Integer type = param.getKey();
		types.add(type);
		return param;
	}

	/**
	 * Resolves only while no DataType is cached; falls back to the value's own SQL type when none
	 * was declared.
	 */
	private Pair<Integer, DataType> checkDataType(Pair<Integer, DataType> param, Object value) {
		if (param.getValue() == null) {
			Integer type = param.getKey();
			if (type == null) {
				type = DataTypeUtil.getSqlType(value);
			}
			DataType dt = DataTypeUtil.getDataType(type);
			param = new Pair<Integer, DataType>(type, dt);
		}
		return param;
	}

	private String replaceParamWithSingleValue(String sql, int paramIndex, Object value, List<Object> values, List<Integer> types) {
		Integer type = this.types.get(paramIndex);
		if (type == null) {
			type = DataTypeUtil.getSqlType(value);
		}
		DataType dt = DataTypeUtil.getDataType(type);
		value = dt.forSave(dt.narrow(value));
		values.add(value);
		types.add(type);
		sql = SelectParser.replace(sql, paramIndex, "?");
		return sql;
	}

	private void returnList(ScriptContext ctx, ResultSet rs) throws SQLException {
		List<Object>[] list = prepareBuffer(ctx);
		if (list.length == 0) {
			return;// easy case
		}
		do {
			readRow(list, rs);
		} while (rs.next());
	}

	/**
	 * Each list is assigned to its variable before any row is read, so the variable holds the same
	 * list that the rows are added to.
	 */
	private List<Object>[] prepareBuffer(ScriptContext ctx) {
		List[] list = new List[multi_readers.length];
		for (int i = 0; i < list.length; i++) {
			list[i] = new ArrayList<Object>();
			ValueReader reader = multi_readers[i];
			reader.getAssign().set(ctx, list[i]);
		}
		return list;
	}

	private void readRow(List<Object>[] list, ResultSet rs) throws SQLException {
		for (int i = 0; i < list.length; i++) {
			ValueReader reader = multi_readers[i];
			Object value = reader.read(rs);
			list[i].add(value);
			// Checked after every added value, so an oversized result stops while reading rather
			// than after all rows are loaded.
			QueryList.checkTotalBytes(list);
		}
	}

	private void returnRow(ScriptContext ctx, ResultSet rs) throws SQLException {
		for (ValueReader reader : single_readers) {
			Object value = reader.read(rs);
			reader.getAssign().set(ctx, value);
		}
	}

	/**
	 * With no row, scalar variables get null and list variables get empty lists, so every target
	 * is assigned even when nothing matched.
	 */
	private void returnNull(ScriptContext ctx) {
		for (ValueReader reader : single_readers) {
			reader.getAssign().set(ctx, null);
		}
		for (ValueReader reader : multi_readers) {
			reader.getAssign().set(ctx, new ArrayList<>(0));
		}
	}

	/**
	 * Date values become Timestamp so the time of day is kept when bound; other CharSequence
	 * values become String.
	 */
	private Object getParamValue(ScriptContext ctx, int i) {
		Object value = Util.eval(ctx, params.get(i));
		if (value instanceof Date) {
			value = new Timestamp(((Date) value).getTime());
		} else if (value instanceof CharSequence) {
			value = value.toString();
		}
		return value;
	}

	@Override
	public String toString() {
		return sql;
	}
}
