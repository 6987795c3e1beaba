/*
 * Runs a stored procedure call for script code: call takes a connection, a call statement and a
 * list of parameter maps, binds each map by position through setParameter, executes, and returns
 * the OUT and INOUT values that getOutputs reads back in parameter order. setParameter must run
 * before execute because it both binds inputs and registers outputs, and the indices it records
 * are the only ones read afterwards. The statement is closed in every path, and SQL failures are
 * rethrown as a database update error.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.script.core.NativeFunction;

public class ExecuteCall implements NativeFunction {

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Connection cn = (Connection) args[0];
		String sql = D.s(args[1]);
		CallableStatement cal = null;
		try {
			cal = cn.prepareCall(sql);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> values = (List<Map<String, Object>>) args[2];
			// Each map's list position plus one becomes its JDBC parameter index, so a list of
			// three maps binds indices 1, 2 and 3.
			List<Integer> outIndexList = setParameter(cal, values);
			cal.execute();

			// The result holds only registered outputs; with modes IN, OUT, INOUT it has two
			// entries, read from indices 2 and 3.
			return getOutputs(cal, outIndexList);
		} catch (SQLException e) {
			throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
		} finally {
			DbUtil.close(cal);
		}
	}

	private List<Object> getOutputs(CallableStatement cal, List<Integer> outIndexList) throws SQLException {
		List<Object> result = new ArrayList<>(outIndexList.size());
		for (int o : outIndexList) {
			result.add(cal.getObject(o));
		}
		return result;
	}

	/**
	 * Each map needs a "mode" of IN, OUT or INOUT in any case and an Integer "type" from
	 * java.sql.Types; "value" is bound only for IN and INOUT, and any other mode throws
	 * IllegalArgumentException.
	 */
	private List<Integer> setParameter(CallableStatement cal, List<Map<String, Object>> values) throws SQLException {
		List<Integer> outIndexList = new ArrayList<>();
		for (int i = 1; i <= values.size(); i++) {
			Map<String, Object> paramInfo = values.get(i - 1);

			String mode = D.s(paramInfo.get("mode"));
			int sqlType = (Integer) paramInfo.get("type");
			// The type is checked before the mode, so an unsupported type fails even for an OUT
			// parameter.
			checkSqlType(sqlType);
			Object value = paramInfo.get("value");
			if ("IN".equalsIgnoreCase(mode)) {
				innerSetParameter(cal, i, value, sqlType);
			} else if ("OUT".equalsIgnoreCase(mode)) {
				cal.registerOutParameter(i, sqlType);
				outIndexList.add(i);
			} else if ("INOUT".equalsIgnoreCase(mode)) {
				innerSetParameter(cal, i, value, sqlType);
				cal.registerOutParameter(i, sqlType);
				outIndexList.add(i);
			} else {
				throw new IllegalArgumentException(String
						.format(ResManager.loadKDString("不支持Mode类型为：%s的参数。", "ExecuteCall_3", "isc-iscb-util"), mode));
			}
		}
		return outIndexList;
	}

	private void checkSqlType(int sqlType) {
		if (sqlType == Types.REF_CURSOR || sqlType == Types.SQLXML || sqlType == Types.JAVA_OBJECT || sqlType == Types.DATALINK) {
			throw new IscBizException(
					String.format(ResManager.loadKDString("不支持sqlType类型为：%s的参数。", "ExecuteCall_4", "isc-iscb-util"), sqlType));
		}
	}

	private void innerSetParameter(CallableStatement cal, int i, Object value, int sqlType) {
		try {
			if (value == null) {
				cal.setNull(i, sqlType);
			} else {
				// A byte array sent with type BLOB is bound as VARBINARY instead.
				if (sqlType == Types.BLOB && value instanceof byte[])

				{
					sqlType = Types.VARBINARY;
				}
				cal.setObject(i, value, sqlType);
			}
		} catch (SQLException e) {
			// The error carries the one-based parameter index and the value text cut to 80
			// characters.
			throw DatabaseError.PARAMETER_ERROR.create(e, D.s(i), StringUtil.trim(D.s(value), 80));
		}
	}

	@Override
	public String name() {
		return "execute_call";
	}

}
