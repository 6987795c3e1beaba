/*
 * Script function that loads every row of a query into a list of DataRow objects, and owns the
 * result size limit the other query functions use. The limit is set once when the class loads,
 * from the ISC_QUERY_MAX_SIZE system property or else the environment variable of that name, and
 * each check compares a byte count against it.
 */
package kd.isc.iscb.util.connector.s;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.script.core.NativeFunction;

public class QueryList
    implements NativeFunction
{
  /**
   * Byte limit set by initResultSetMaxSize; volatile so a value written by a later call is seen by
   * all threads.
   */
  private static volatile int MAX_SIZE;

  public String name() {
    return "query_list";
  }

  public Object call(ScriptContext ctx, Object[] args) {
    Connection cn = (Connection)args[0];

    if (cn == null) {
      throw new IllegalArgumentException(ResManager.loadKDString("第一个参数数据库连接为空，不能执行SQL查询!", "QueryList_0", "isc-iscb-util"));
    }

    String sql = D.s(args[1]);
    List<Object> values = args.length == 2 ? Collections.emptyList() : (List)args[2];
    List<Integer> types = args.length == 2 ? Collections.emptyList() : (List)args[3];

    ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, values, types);
    try {
      List<DataRow> list = new ArrayList();
      int totalBytes = 0;
      for (DataRow item = reader.read(); item != null; item = reader.read()) {
        totalBytes = checkTotalBytes(totalBytes, item);
        list.add(item);
      }
      return list;
    }
    finally {
      reader.close();
    }
  }

  /**
   * Adds one row's byte size to the running total and throws as soon as the total passes the
   * limit, so reading stops at the first row that crosses it.
   */
  static int checkTotalBytes(int totalBytes, DataRow item) {
    totalBytes += DbUtil.calcBytes(item);
    checkTotalBytes(totalBytes);
    return totalBytes;
  }

  /**
   * Checks an already built result by its object size as DbUtil estimates it.
   */
  public static void checkTotalBytes(Object result) {
    long totalBytes = DbUtil.getObjectSize(result);
    checkTotalBytes(totalBytes);
  }

  public static void checkTotalBytes(long totalBytes) {
    int max_size = MAX_SIZE;
    // A total equal to the limit passes; only a larger one throws.
    if (totalBytes > max_size)
      throw new RuntimeException(
        String.format(
        ResManager.loadKDString("查询结果超过了“%s”字节，此措施是为了限制查询结果集的大小以降低系统OOM的风险。建议解决办法：调整业务实现为分批处理避免一次查询太多数据，或联系管理员调整JVM系统参数 ISC_QUERY_MAX_SIZE 提高上限。", "QueryList_4", "isc-iscb-util"), 
        Integer.valueOf(max_size)));
  }

  public static int getResultSetMaxSize() {
    return MAX_SIZE;
  }

  public static void initResultSetMaxSize()
  {
    int defaultMaxSize = 20000000;
    try
    {
      String s = System.getProperty("ISC_QUERY_MAX_SIZE");
      if (s == null) {
        s = System.getenv("ISC_QUERY_MAX_SIZE");
      }
      // Zero or below gives 19999999 bytes; a positive value is raised to at least 10000, so 500
      // becomes 10000 and 50000000 stays as is.
      int max_size = D.i(s);
      if (max_size <= 0)
        MAX_SIZE = 19999999;
      else
        MAX_SIZE = Math.max(10000, max_size);
    }
    catch (Throwable e)
    {
      // Any Throwable while reading the setting leaves the limit at 20000001 bytes.
      MAX_SIZE = (defaultMaxSize + 1);
    }
  }

  static {
    initResultSetMaxSize();
  }
}
