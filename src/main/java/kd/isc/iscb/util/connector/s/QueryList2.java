/*
 * Script function that runs a query and returns every row converted by toMap, as a list of maps,
 * with the same argument shape and running size check as QueryList. Rows are sized as DataRow
 * objects before conversion, and the reader is closed in every path.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.script.core.NativeFunction;

public class QueryList2
    implements NativeFunction
{
  public String name() {
    return "query_list2";
  }

  public Object call(ScriptContext ctx, Object[] args) {
    Connection cn = (Connection)args[0];

    if (cn == null) {
      throw new IllegalArgumentException(ResManager.loadKDString("第一个参数数据库连接为空，不能执行SQL查询!", "QueryList2_0", "isc-iscb-util"));
    }

    String sql = D.s(args[1]);
    // Two arguments mean no bind parameters; otherwise args[2] and args[3] go to DbUtil as the
    // values and their types.
    List<Object> values = args.length == 2 ? Collections.emptyList() : (List)args[2];
    List<Integer> types = args.length == 2 ? Collections.emptyList() : (List)args[3];

    ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, values, types);
    try {
      List<Map<?, ?>> list = new ArrayList();
      int totalBytes = 0;
      for (DataRow item = reader.read(); item != null; item = reader.read()) {
        // The limit check runs before the map is added, so the row that crosses the limit is never
        // kept.
        totalBytes = QueryList.checkTotalBytes(totalBytes, item);
        list.add(item.toMap());
      }
      return list;
    }
    finally {
      reader.close();
    }
  }
}
