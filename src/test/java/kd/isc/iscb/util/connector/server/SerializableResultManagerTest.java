/*
 * Runs a connector's returns, chunked result storage and timeout cleanup against a live PostgreSQL
 * connection. Before each test the temporary main and returns tables are dropped and rebuilt, with
 * the has-more column added by hand. After each test they are dropped again and the connection is
 * closed. The anonymous ConnectorContext lends the single shared connection to the code under
 * test, and its dispose does nothing, so the connection stays open across calls until the After
 * method closes it.
 */
package kd.isc.iscb.util.connector.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

public class SerializableResultManagerTest {

	/**
	 * Set by createTables before each test and read through ctx, so ctx has no connection until
	 * that method has run.
	 */
	private Connection cn;

	/**
	 * Hands out the one test connection and keeps it open.
	 */
	private final ConnectorContext ctx = new ConnectorContext() {
		@Override
		public Connection getConnection() {
			return cn;
		}

		@Override
		public void dispose(Connection c) {
		}

		@Override
		public void logger(String msg, Throwable e) {
		}
	};

	@Before
	public void createTables() throws SQLException {
		cn = Databases.postgres();
		Databases.drop(cn, "T_ISCB_TMP_MAIN");
		Databases.drop(cn, "T_ISCB_TMP_RETURNS");
		SerializableResultManager.createTmpMainTable(cn);
		// Chunk bytes are stored in a column of PostgreSQL's bytea type.
		SerializableResultManager.createResultTable(cn, "bytea");
		// addHasMoreFieldToReturnTable reads a KSQL catalog that plain databases lack
		DbUtil.executeUpdate(cn, "ALTER TABLE T_ISCB_TMP_RETURNS ADD fhasmore CHAR(1)");
	}

	@After
	public void dropTables() throws SQLException {
		Databases.drop(cn, "T_ISCB_TMP_MAIN");
		Databases.drop(cn, "T_ISCB_TMP_RETURNS");
		cn.close();
	}

	@Test
	public void firstResultInMemoryRestInChunks() {
		Returns r = ctx.createReturns("query");
		r.setResult(part(1), true);
		// The first part set on a live returns comes straight back from getResult, tagged with the
		// returns id under $id.
		Map<?, ?> first = (Map<?, ?>) r.getResult();
		assertEquals(1, first.get("n"));
		assertEquals(r.getId(), first.get("$id"));

		// Later parts are fetched through ctx.getResult, one per call, in the order they were set;
		// false on part 3 marks that no more follow.
		r.setResult(part(2), true);
		r.setResult(part(3), false);
		assertEquals(2, D.i(((Map<?, ?>) ctx.getResult(r.getId())).get("n")));
		assertEquals(3, D.i(((Map<?, ?>) ctx.getResult(r.getId())).get("n")));
		// the last chunk ended the call
		try {
			ctx.getResult(r.getId());
			fail();
		} catch (IscBizException e) {
			// Reaching the catch means the extra read failed, and by then no row is left in the
			// returns table.
			assertEquals(0L, ((Number) DbUtil.executeScalar(cn, "SELECT COUNT(*) FROM T_ISCB_TMP_RETURNS")).longValue());
		}
	}

	@Test
	public void resultAfterTheCallerGaveUp() {
		// ISC_RPC_TIMEOUT is set to 1000 for this test only and cleared in finally, so other tests
		// run without it.
		System.setProperty("ISC_RPC_TIMEOUT", "1000");
		try {
			Returns r = ctx.createReturns("slow");
			// The caller's wait ends with null, and no chunk is stored yet for the id.
			assertNull(r.getResult());
			assertNull(SerializableResultManager.getChunk(ctx, r.getId()));
			// A result set after the caller gave up is still stored and can be read by id.
			r.setResult("done");
			assertEquals("done", ctx.getResult(r.getId()));
		} finally {
			System.clearProperty("ISC_RPC_TIMEOUT");
		}
	}

	@Test
	public void cleanResultsOfTimeout() {
		SerializableResultManager.saveTmpMainRecord(ctx, "new");
		SerializableResultManager.saveTmpMainRecord(ctx, "old");
		SerializableResultManager.saveChunk(ctx, "old", 1, new byte[] { 1 });
		// The 'old' record is moved five hours back: 5 * 3600 * 1000 = 18,000,000 ms.
		Timestamp fiveHoursAgo = new Timestamp(System.currentTimeMillis() - 5 * 3600 * 1000L);
		DbUtil.executeUpdate(cn, "UPDATE T_ISCB_TMP_MAIN SET ftime=? WHERE fid='old'", Arrays.<Object>asList(fiveHoursAgo),
				Arrays.asList(Types.TIMESTAMP));

		// Only the aged record goes, together with its chunk, while 'new' remains.
		SerializableResultManager.cleanResultsOfTimeout(cn);
		assertEquals("new", DbUtil.executeScalar(cn, "SELECT fid FROM T_ISCB_TMP_MAIN"));
		assertNull(DbUtil.executeRow(cn, "SELECT fid FROM T_ISCB_TMP_RETURNS"));
	}

	/**
	 * Builds the one-entry map {n=...} used as a result part, so each part can be told apart by n.
	 */
	private static Map<String, Object> part(int n) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("n", n);
		return m;
	}
}
