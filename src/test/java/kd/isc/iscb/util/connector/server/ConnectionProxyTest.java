/*
 * Drives the connector web app over HTTP in Jetty, sending JSON commands to /call and plain GET
 * requests. A MariaDB connection is used to build the tables and to check results directly. The
 * tables and view are made once for the whole class, so the tests share rows; queryInChunks uses
 * fid 1 to 5 and classifyRows uses 10 to 12 to keep apart. Each post carries a fresh random q
 * parameter because a reused one is rejected as a replay.
 */
package kd.isc.iscb.util.connector.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.isc.iscb.stub.ConnectorWebApp;
import kd.isc.iscb.util.connector.EventBindingUtil;
import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.NetUtil;

/**
 * The connector web app of src/main/webapp in Jetty, with the stand-in context factory on the local
 * MariaDB.
 */
public class ConnectionProxyTest {

	private static Server server;
	private static String url;
	private static Connection cn;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port, which port reads back.
		server = ConnectorWebApp.start("src/main/webapp", 0);
		url = "http://127.0.0.1:" + ConnectorWebApp.port(server) + "/connector";
		cn = Databases.mariadb();
		dropTables();
		DbUtil.executeUpdate(cn, "CREATE TABLE t_con_main(fid BIGINT PRIMARY KEY, fname VARCHAR(50), fqty DECIMAL(10,2))");
		// The index and the view are there for the metadata test.
		DbUtil.executeUpdate(cn, "CREATE INDEX idx_con_name ON t_con_main(fname)");
		DbUtil.executeUpdate(cn, "CREATE TABLE t_con_entry(fentryid BIGINT PRIMARY KEY, fid BIGINT, fline VARCHAR(20))");
		DbUtil.executeUpdate(cn, "CREATE VIEW v_con_main AS SELECT fid FROM t_con_main");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The tables are dropped before cn is closed because dropTables uses cn.
		dropTables();
		cn.close();
		server.stop();
	}

	private static void dropTables() {
		DbUtil.executeUpdate(cn, "DROP VIEW IF EXISTS v_con_main");
		Databases.drop(cn, "t_con_main");
		Databases.drop(cn, "t_con_entry");
	}

	@Test
	public void getRequests() throws Exception {
		assertEquals("6.0", NetUtil.httpRead(url + "/version", "UTF-8"));
		assertTrue(NetUtil.httpRead(url + "/connector_info", "UTF-8").startsWith("Stand-in connector"));
		// The threads page lists thread names, each followed by <br>, so the test's own thread
		// appears.
		assertTrue(NetUtil.httpRead(url + "/threads", "UTF-8").contains(Thread.currentThread().getName() + "<br>"));
		// last_time is reset by reflection so the first reload is due and answers OK. The one
		// right after it answers NOP.
		Field last = ConnectionProxy.class.getDeclaredField("last_time");
		last.setAccessible(true);
		last.setLong(null, 0);
		assertEquals("OK", NetUtil.httpRead(url + "/reload", "UTF-8"));
		assertEquals("NOP", NetUtil.httpRead(url + "/reload", "UTF-8"));
	}

	@Test
	public void builtInAndSyncCommands() {
		assertEquals(Boolean.TRUE, post("test"));
		// net_speed_test answers with 512 KiB of text.
		assertEquals(512 * 1024, ((String) post("net_speed_test")).length());
		assertTrue(error(post("no_such_command")).contains("no_such_command"));
		CommandDispatcher.addExecutor(new CommandExecutor() {
			@Override
			public String getCommand() {
				return "$echo";
			}

			@Override
			public void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns) {
				// The answer carries the thread name so the caller can see which thread ran the
				// command.
				returns.setResult(params.get("text") + " from " + Thread.currentThread().getName());
			}
		});
		// the caller's own thread runs a "$" command
		assertTrue(((String) post("$echo", "text", "hi")).startsWith("hi from qtp"));

		// The same q is sent twice: the first request is served and the second is refused as
		// suspected_net_attack.
		Map<String, Object> params = Collections.<String, Object>singletonMap("command", "test");
		assertEquals(Boolean.TRUE, post("q=replayed", params));
		assertTrue(error(post("q=replayed", params)).startsWith("suspected_net_attack"));
	}

	@Test
	public void asyncResultFetchedLaterOrRemoved() {
		// With a 1000 ms timeout, a query that sleeps 2 s answers early with $keep-waiting and an
		// $id, and fetch polls get_result until the row comes. The property is cleared in finally
		// so later tests wait normally.
		System.setProperty("ISC_RPC_TIMEOUT", "1000");
		try {
			Map<?, ?> r = (Map<?, ?>) post("execute_query", "sql", "SELECT SLEEP(2) AS s");
			assertEquals(Boolean.TRUE, r.get("$keep-waiting"));
			Map<?, ?> result = (Map<?, ?>) fetch(r.get("$id"));
			assertEquals(0, D.i(((Map<?, ?>) ((List<?>) result.get("rows")).get(0)).get("s")));

			r = (Map<?, ?>) post("execute_query", "sql", "SELECT SLEEP(2) AS s");
			// remove_result drops the pending result, after which get_result fails and names the
			// id.
			assertEquals(Boolean.TRUE, post("remove_result", "$id", r.get("$id")));
			assertTrue(error(post("get_result", "$id", r.get("$id"))).contains(D.s(r.get("$id"))));
		} finally {
			System.clearProperty("ISC_RPC_TIMEOUT");
		}
	}

	@Test
	public void queryInChunks() {
		// execute_batch gives one update count per row of values.
		assertEquals(Arrays.asList(1, 1, 1, 1, 1), post("execute_batch", "sql", "INSERT INTO t_con_main(fid, fname) VALUES(?, ?)",
				"values", Arrays.asList(Arrays.asList(1, "a"), Arrays.asList(2, "b"), Arrays.asList(3, "c"),
						Arrays.asList(4, "d"), Arrays.asList(5, "e"))));
		// Setting fqty to 1.5 for fid 3 to 5 updates 3 rows. Types 3 and 4 are the java.sql.Types
		// codes for DECIMAL and INTEGER.
		assertEquals(3, post("execute_update", "sql", "UPDATE t_con_main SET fqty = ? WHERE fid BETWEEN ? AND 5",
				"values", Arrays.asList(1.5, 3), "types", Arrays.asList(3, 4)));

		// A batch_size of 2 splits the five rows into pages of 2, 2 and 1. The first page comes
		// with the answer and the next two come by fetch, and only the last one reports $has_more
		// false.
		Map<?, ?> r = (Map<?, ?>) post("execute_query", "sql", "SELECT fid, fqty FROM t_con_main WHERE fid <= ? ORDER BY fid",
				"values", Arrays.asList(5), "batch_size", 2);
		assertEquals(Boolean.TRUE, r.get("$has_more"));
		assertEquals(2, ((List<?>) r.get("rows")).size());
		assertEquals(Boolean.TRUE, ((Map<?, ?>) fetch(r.get("$id"))).get("$has_more"));
		Map<?, ?> last = (Map<?, ?>) fetch(r.get("$id"));
		assertEquals(Boolean.FALSE, last.get("$has_more"));
		Map<?, ?> row = (Map<?, ?>) ((List<?>) last.get("rows")).get(0);
		assertEquals(5, D.i(row.get("fid")));
		// The DECIMAL(10,2) value keeps its scale, so 1.5 reads back as 1.50.
		assertEquals("1.50", D.s(row.get("fqty")));
	}

	@Test
	public void classifyRows() {
		// The key lines maps to table t_con_entry, joined on fid. Masters are matched by fname and
		// lines by fline.
		Map<String, Object> entries = Collections.<String, Object>singletonMap("lines", map("table", "t_con_entry",
				"master_field", "fid"));
		Map<String, Object> judge = map("$", Arrays.asList("fname"), "lines", Arrays.asList("fline"));
		// The second row's fqty of x cannot be stored, so only that row is FAILED, reported under
		// its $id. The first row is an INSERT with entry s1 mapped to 100.
		List<?> r = (List<?>) post("execute_classify", "table", "t_con_main", "actions", Arrays.asList("save"), "entries",
				entries, "judge_fields", judge, "data", Arrays.asList(row(10, "1"), map("$id", "bad", "fid", 11, "fqty", "x")));
		assertEquals(map("id", "10", "type", "INSERT", "entry_mappings", map("s1", "100"), "message", null), r.get(0));
		assertEquals("FAILED", ((Map<?, ?>) r.get(1)).get("type"));
		assertEquals("bad", ((Map<?, ?>) r.get(1)).get("id"));

		// Row 12 has the same fname, classified, so save matches fid 10 and updates its fqty to
		// 2.00 instead of inserting.
		r = (List<?>) post("execute_classify", "table", "t_con_main", "actions", Arrays.asList("save"), "entries", entries,
				"judge_fields", judge, "data", Arrays.asList(row(12, "2")));
		assertEquals("UPDATE", ((Map<?, ?>) r.get(0)).get("type"));
		assertEquals("10", ((Map<?, ?>) r.get(0)).get("id"));
		assertEquals("2.00", D.s(DbUtil.executeScalar(cn, "SELECT fqty FROM t_con_main WHERE fid = 10")));
		// the failed row left nothing behind
		assertEquals(0, D.i(DbUtil.executeScalar(cn, "SELECT COUNT(*) FROM t_con_main WHERE fid = 11")));
	}

	private static Map<String, Object> row(int id, String qty) {
		return map("fid", id, "fname", "classified", "fqty", qty, "lines",
				Arrays.asList(map("$id", "s1", "fentryid", 100, "fline", "x")));
	}

	@Test
	public void metadata() {
		// The pattern takes SQL % wildcards, and the names come back in name order.
		assertEquals(Arrays.asList("t_con_entry", "t_con_main"), post("get_tables", "pattern", "t_con%"));
		assertEquals(Arrays.asList(map("name", "v_con_main", "type", "VIEW", "remarks", "VIEW")),
				post("get_meta_list", "pattern", "v_con%"));
		Map<?, ?> t = (Map<?, ?>) post("get_table", "table", "t_con_main");
		assertEquals(Arrays.asList("fid"), t.get("primary_keys"));
		// sql_type 3 is the java.sql.Types code for DECIMAL.
		assertEquals(map("name", "fqty", "sql_type", 3, "precision", 10, "scale", 2, "nullable", true),
				((List<?>) t.get("fields")).get(2));
		assertEquals(map("name", "t_con_entry", "type", "TABLE", "remarks", "", "primary_keys", Arrays.asList("fentryid")),
				post("get_table_info", "table", "t_con_entry"));
		assertTrue(error(post("get_table_info", "table", "t_con_none")).contains("t_con_none"));
		// MariaDB names the primary key index PRIMARY.
		assertEquals(Arrays.asList(map("name", "PRIMARY", "unique", true, "columns", Arrays.asList("fid")),
				map("name", "idx_con_name", "unique", false, "columns", Arrays.asList("fname"))),
				post("get_index_info", "table", "t_con_main"));
	}

	@Test
	public void partialContentReadBackInOrder() {
		// The first part has no $id, so the server makes one, and the next part sends it back.
		// get_result then returns the parts in index order, one per call, and fails once they are
		// used up.
		Object id = ((Map<?, ?>) post("save_partial_content", "index", 1, "content", "part 1", "has_more", true)).get("$id");
		post("save_partial_content", "$id", id, "index", 2, "content", map("part", 2), "has_more", false);
		assertEquals("part 1", post("get_result", "$id", id));
		assertEquals(map("part", 2), post("get_result", "$id", id));
		assertTrue(error(post("get_result", "$id", id)).contains(D.s(id)));
	}

	@Test
	public void removeLog() {
		// A random hub keeps this test's rows apart from other rows in the queue table, and
		// batchDeleteEventQue removes them at the end.
		String hub = "hub_" + UUID.randomUUID().toString().substring(0, 8);
		String id1 = EventBindingUtil.saveEventArgs(cn, "bd", "save", "B1", hub, "D", "1", "{}", null);
		EventBindingUtil.saveEventArgs(cn, "bd", "save", "B2", hub, "D", "1", "{}", null);
		EventBindingUtil.saveEventArgs(cn, "bd", "save", "B3", hub, "D", "1", "{}", null);
		// Setting B2's fmodified_time to 0 makes only B2 older than one day. B1 goes by id and B2
		// by age, so only B3 remains.
		DbUtil.executeUpdate(cn, "UPDATE T_ISCB_CON_EVT_QUE SET fmodified_time = 0 WHERE fboid = 'B2' AND fisc_hub = ?",
				Arrays.<Object>asList(hub), Arrays.asList(Types.VARCHAR));
		assertEquals(1, post("remove_log", "ids", Arrays.asList(id1)));
		assertEquals(1, post("remove_log", "keepdays", 1, "isc_hub", hub));
		assertEquals("B3", DbUtil.executeScalar(cn, "SELECT fboid FROM T_ISCB_CON_EVT_QUE WHERE fisc_hub = ?",
				Arrays.<Object>asList(hub), Arrays.asList(Types.VARCHAR)));
		EventBindingUtil.batchDeleteEventQue(cn, hub);
	}

	/**
	 * Name and value pairs become the command's parameters.
	 */
	private static Object post(String command, Object... params) {
		Map<String, Object> map = map(params);
		map.put("command", command);
		return post("q=" + UUID.randomUUID(), map);
	}

	private static Object post(String query, Map<String, Object> params) {
		// The body is params as JSON, and the answer is parsed back from JSON.
		return Json.toObject(NetUtil.readText(NetUtil.httpPost(url + "/call?" + query, Json.toString(params))));
	}

	/**
	 * The next result of a call, polling while it is pending.
	 */
	private static Object fetch(Object id) {
		return NetUtil.asyncHttpInvoke(url + "/call", map("command", "get_result", "$id", id));
	}

	/**
	 * Asserts that the answer is an error and returns its message.
	 */
	private static String error(Object answer) {
		assertEquals("error", ((Map<?, ?>) answer).get("state"));
		return D.s(((Map<?, ?>) answer).get("errorMsg"));
	}

	/**
	 * Keys sit at even positions with their values after them; an odd count ends in an index
	 * error.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}
}
