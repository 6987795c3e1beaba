/*
 * Runs the select keyword and the JDBC script functions against MariaDB and PostgreSQL. Each
 * database test creates the q7_double procedure, then run builds q7_user with four rows, calls
 * select and then functions, and drops the table in finally. select only reads, while functions
 * inserts a fifth row and raises ages, so the order matters for the expected values. Variables,
 * including the connection as cn, travel through one map shared by the script runs.
 */
package kd.isc.iscb.util.script.feature.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.connector.s.ExecuteUpdate;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

/**
 * The select keyword and the JDBC script functions, run from script text.
 */
public class ScriptSqlTest {

	@Test
	public void mariadb() throws Exception {
		try (Connection cn = Databases.mariadb()) {
			// Dropping first keeps CREATE from failing when the procedure already exists.
			DbUtil.executeUpdate(cn, "DROP PROCEDURE IF EXISTS q7_double");
			DbUtil.executeUpdate(cn, "CREATE PROCEDURE q7_double(IN a INT, OUT b INT) BEGIN SET b = a + a; END");
			run(cn);
			DbUtil.executeUpdate(cn, "DROP PROCEDURE q7_double");
		}
	}

	@Test
	public void postgres() throws Exception {
		try (Connection cn = Databases.postgres()) {
			// CREATE OR REPLACE needs no drop beforehand.
			DbUtil.executeUpdate(cn, "CREATE OR REPLACE FUNCTION q7_double(a INT, OUT b INT) AS $$ BEGIN b := a + a; END $$ LANGUAGE plpgsql");
			run(cn);
			DbUtil.executeUpdate(cn, "DROP FUNCTION q7_double(INT)");
		}
	}

	private static void run(Connection cn) {
		// Drops any leftover table before creating it, and again in finally whether the steps pass
		// or fail.
		Databases.drop(cn, "q7_user");
		DbUtil.executeUpdate(cn, "CREATE TABLE q7_user(fid int, fname varchar(20), fage int)");
		try {
			DbUtil.executeUpdate(cn, "INSERT INTO q7_user VALUES(1, 'a', 10), (2, 'b', 20), (3, 'c', 30), (4, 'd', 40)");
			select(cn);
			functions(cn);
		} finally {
			Databases.drop(cn, "q7_user");
		}
	}

	private static void select(Connection cn) {
		Map<String, Object> vars = vars(cn);
		vars.put("age", 15);
		// Trace: rows with fage > 15 and fid in 4, 2, 3 are fids 2, 3 and 4. Ordered by fid, the
		// first row gives name b, and true means rows were found.
		vars.put("want", Arrays.asList(4, 2, 3));
		// the first row feeds @@name, every row the lists; a list parameter gives one ? per item
		assertEquals(true, eval("select @@name = fname, @@ids[] = fid, @@rows[] = (fid, fname) from cn.q7_user"
				+ " where fage > @age and fid in (@want) order by fid", vars));
		assertEquals("b", vars.get("name"));
		assertEquals(Arrays.asList(2, 3, 4), vars.get("ids"));
		assertEquals(Arrays.asList(Arrays.asList(2, "b"), Arrays.asList(3, "c"), Arrays.asList(4, "d")), vars.get("rows"));

		// a null parameter is written as null; no row gives null and an empty list
		assertEquals(false, eval("select @@first = fname from cn.q7_user where fid = coalesce(@none, 2); "
				+ "select @@name = fname, @@ids[] = fid from cn.q7_user where fname = 'x'", vars));
		// coalesce(null, 2) found fid 2. The second select matched nothing, which made the whole
		// result false.
		assertEquals("b", vars.get("first"));
		assertNull(vars.get("name"));
		assertEquals(Collections.emptyList(), vars.get("ids"));

		// "@v::TYPE" binds the text as INTEGER; a parameter may call a function of the script
		vars.put("two", "2");
		// three() is called while binding, so the second select looks up fid 3.
		eval("function three() { 3 }; select @@typed = fname from cn.q7_user where fid = @two::4;"
				+ " select @@called = fname from cn.q7_user where fid = @three()", vars);
		assertEquals("b", vars.get("typed"));
		assertEquals("c", vars.get("called"));

		// without targets the rows come back; without a named connection the current one is used
		SqlRuntime.setCurrent(cn);
		try {
			// Columns with no @@ targets come back as a list of DataRow. getValue(1) is the second
			// column, so the row for fid 2 gives b.
			List<?> rows = (List<?>) eval("select fid, fname from q7_user where fid < 3 order by fid", vars);
			assertEquals(2, rows.size());
			assertEquals("b", ((DataRow) rows.get(1)).getValue(1));
		} finally {
			// Cleared in finally so later statements have no current connection, which the next
			// check relies on.
			SqlRuntime.setCurrent(null);
		}
		// With neither a cn. prefix nor a current connection, the error says no database
		// connection is set.
		assertError("select fid from q7_user", vars, "没有设置数据库连接");
		// SELECT INTO is refused, with INTO in the message.
		assertError("select fid into q7_copy from cn.q7_user", vars, "INTO");
	}

	private static void functions(Connection cn) {
		Map<String, Object> vars = vars(cn);
		// Each execute_update or query call takes a parameter list and a matching list of
		// java.sql.Types codes, where 4 is INTEGER and 12 is VARCHAR.
		String script = "n = execute_update(cn, 'INSERT INTO q7_user(fid, fname, fage) VALUES(?, ?, ?)', [5, 'e', 50], [4, 12, 4]);"
				+ "n = n + execute_update(cn, 'UPDATE q7_user SET fage = fage + 1 WHERE fid > ?', [3], [4]);"
				+ "list = query_list(cn, 'SELECT fid, fname FROM q7_user WHERE fid > ? ORDER BY fid', [3], [4]);"
				+ "maps = query_list2(cn, 'SELECT fid FROM q7_user WHERE fid = ?', [5], [4]);"
				+ "row = query_row(cn, 'SELECT fname, fage FROM q7_user WHERE fid = ?', [5], [4]);"
				+ "none = query_row2(cn, 'SELECT fname FROM q7_user WHERE fid = ?', [99], [4]);"
				+ "age = query_value(cn, 'SELECT fage FROM q7_user WHERE fid = ?', [4], [4]);"
				+ "names = query_column(cn, 'SELECT fname FROM q7_user ORDER BY fid');"
				+ "execute_call(cn, '{call q7_double(?, ?)}', [{mode: 'IN', type: 4, value: 21}, {mode: 'out', type: 4}])";
		// The script's value is execute_call's list of OUT values: q7_double doubles 21 to 42.
		assertEquals(Arrays.asList(42), eval(script, vars));
		// n is one inserted row plus two rows with fid > 3 updated: 1 + 2 = 3.
		assertEquals(3, vars.get("n"));
		assertEquals(2, ((List<?>) vars.get("list")).size());
		assertEquals(5, ((DataRow) ((List<?>) vars.get("list")).get(1)).getValue(0));
		Map<?, ?> map = (Map<?, ?>) ((List<?>) vars.get("maps")).get(0);
		assertEquals(5, map.values().iterator().next());
		// fid 5 was inserted with age 50 and raised to 51 by the update. Likewise, query_value for
		// fid 4 gives 40 + 1 = 41.
		assertEquals(51, ((DataRow) vars.get("row")).getValue(1));
		// query_row2 gives null when no row matches.
		assertNull(vars.get("none"));
		assertEquals(41, vars.get("age"));
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), vars.get("names"));

		// disabled, only INSERT and UPDATE may run
		LifeScriptEngine engine = new LifeScriptEngine();
		engine.register(new ExecuteUpdate(true));
		assertEquals(1, engine.eval("execute_update(cn, 'update q7_user SET fage = 0 WHERE fid = 1')", new LifeScriptContext<Object>(vars)));
		try {
			engine.eval("execute_update(cn, 'DELETE FROM q7_user')", new LifeScriptContext<Object>(vars));
			fail();
		} catch (RuntimeException e) {
			// The statement text is searched across the whole cause chain, not just the outer
			// message.
			assertTrue(messages(e).contains("DELETE FROM q7_user"));
		}
		// Four rows plus the inserted one remain, so the refused DELETE removed nothing.
		assertEquals(5L, ((Number) DbUtil.executeScalar(cn, "SELECT count(fid) FROM q7_user")).longValue());
	}

	private static Map<String, Object> vars(Connection cn) {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("cn", cn);
		return vars;
	}

	/**
	 * Each call uses a new engine over the same map, so values set by one run are read by the next
	 * and by the asserts.
	 */
	private static Object eval(String script, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(vars));
	}

	/**
	 * Passes when the script fails with text anywhere in its chain of messages.
	 */
	private static void assertError(String script, Map<String, Object> vars, String text) {
		try {
			eval(script, vars);
			fail(script);
		} catch (RuntimeException e) {
			assertTrue(messages(e), messages(e).contains(text));
		}
	}

	/**
	 * Joins the messages of e and each of its causes, one per line, so a text found at any depth
	 * counts.
	 */
	private static String messages(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause()) {
			sb.append(t.getMessage()).append('\n');
		}
		return sb.toString();
	}
}
