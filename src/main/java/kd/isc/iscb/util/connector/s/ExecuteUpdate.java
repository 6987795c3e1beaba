/*
 * Script function that runs an update statement through DbUtil, either plain with two arguments or
 * with a value list and a type list, after an optional check on which statements may run.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.NativeFunction;

public class ExecuteUpdate implements NativeFunction {
	
	/**
	 * When true, only statements whose text begins with UPDATE or INSERT are allowed.
	 */
	private boolean functionDisabled;
	
	public ExecuteUpdate(boolean functionDisabled) {
		this.functionDisabled = functionDisabled;
	}

	@Override
	public String name() {
		return "execute_update";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Connection cn = (Connection) args[0];
		String sql = D.s(args[1]);
		check(sql);
		if (args.length == 2) {
			return DbUtil.executeUpdate(cn, sql);
		}
		@SuppressWarnings("unchecked")
		List<Object> values = (List<Object>) args[2];
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) args[3];
		return DbUtil.executeUpdate(cn, sql, values, types);
	}
	
	private void check(String sql) {
		if (functionDisabled) {
			// Compares the first six characters ignoring case, so "update t set a=1" passes while
			// "DELETE FROM t" or " UPDATE" with a leading space is rejected.
			String prefix = sql.substring(0, 6);
			if ("UPDATE".equalsIgnoreCase(prefix) || "INSERT".equalsIgnoreCase(prefix)) {
				return;
			} else {
				throw new IscBizException(
						String.format(ResManager.loadKDString("当前环境不允许执行SQL：%s", "ExecuteUpdate_1", "isc-iscb-util"),
								sql));
			}
		}
	}
	
}
