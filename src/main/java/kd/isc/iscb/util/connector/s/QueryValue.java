/*
 * Script function that returns a single value of a query through DbUtil.executeScalar, using the
 * plain overload for two arguments and the parameterised one otherwise.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

public class QueryValue
    implements NativeFunction
{
  public String name() {
    return "query_value";
  }

  public Object call(ScriptContext ctx, Object[] args) {
    Connection cn = (Connection)args[0];

    if (cn == null) {
      throw new IllegalArgumentException(ResManager.loadKDString("第一个参数数据库连接为空，不能执行SQL查询!", "QueryValue_0", "isc-iscb-util"));
    }

    String sql = D.s(args[1]);
    // Two arguments call the overload without parameters instead of passing empty lists, unlike
    // the other query functions.
    if (args.length == 2) {
      return DbUtil.executeScalar(cn, sql);
    }

    // With more arguments, args[2] and args[3] must both be lists, or the cast throws
    // ClassCastException.
    @SuppressWarnings("unchecked")
	List<Object> values = (List<Object>)args[2];
    @SuppressWarnings("unchecked")
	List<Integer> types = (List<Integer>)args[3];
    return DbUtil.executeScalar(cn, sql, values, types);
  }
}
