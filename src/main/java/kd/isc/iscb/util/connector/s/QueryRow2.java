/*
 * Script function like QueryRow that reads one row through DbUtil.executeRow but returns it as a
 * map built by toMap.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

public class QueryRow2
    implements NativeFunction
{
  public String name() {
    return "query_row2";
  }

  public Object call(ScriptContext ctx, Object[] args) {
    Connection cn = (Connection)args[0];

    if (cn == null) {
      throw new IllegalArgumentException(ResManager.loadKDString("第一个参数数据库连接为空，不能执行SQL查询!", "QueryRow2_0", "isc-iscb-util"));
    }

    String sql = D.s(args[1]);
    // Two arguments mean empty parameter lists; with four, args[2] supplies the values and args[3]
    // the types.
    List<Object> values = args.length == 2 ? Collections.emptyList() : (List)args[2];
    List<Integer> types = args.length == 2 ? Collections.emptyList() : (List)args[3];

    DataRow row = DbUtil.executeRow(cn, sql, values, types);
    // When executeRow yields no row the function returns null rather than an empty map.
    return row == null ? null : row.toMap();
  }
}
