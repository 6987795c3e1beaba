/*
 * Script function that returns the row DbUtil.executeRow gives for a query, as a DataRow, after
 * rejecting a null connection with IllegalArgumentException.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

public class QueryRow
    implements NativeFunction
{
  public String name() {
    return "query_row";
  }

  public Object call(ScriptContext ctx, Object[] args) {
    Connection cn = (Connection)args[0];

    if (cn == null) {
      throw new IllegalArgumentException(ResManager.loadKDString("第一个参数数据库连接为空，不能执行SQL查询!", "QueryRow_0", "isc-iscb-util"));
    }

    String sql = D.s(args[1]);
    // Without third and fourth arguments the query runs with empty value and type lists; no byte
    // size check applies here, unlike the list queries.
    List<Object> values = args.length == 2 ? Collections.emptyList() : (List)args[2];
    List<Integer> types = args.length == 2 ? Collections.emptyList() : (List)args[3];
    return DbUtil.executeRow(cn, sql, values, types);
  }
}
