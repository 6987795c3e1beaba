/*
 * Tests TableUtil in two ways. createTableSQL output is checked by substring for each SQL dialect,
 * and then run on MariaDB and PostgreSQL. doAction saves a master row with its entry rows on both
 * databases. The doAction steps of insert, save, delete, update and strict save all work on order
 * number A1 or B1 in sequence, so each step depends on the rows the step before it left.
 */
package kd.isc.iscb.util.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.db.type.CurrentPgSqlDbType;
import kd.isc.iscb.util.db.type.DmDbType;
import kd.isc.iscb.util.db.type.MySqlDbType;
import kd.isc.iscb.util.db.type.OracleDbType;
import kd.isc.iscb.util.db.type.PostgreSqlDbType;
import kd.isc.iscb.util.db.type.SqlServerDbType;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Pair;

public class TableUtilTest {

	/**
	 * The mixed-case names and the mix of types show how each dialect folds case and maps BLOB,
	 * DOUBLE and VARBINARY. FId is the only non-null column and the primary key.
	 */
	private static Table ddlTable() {
		return new Table("T_Db_Ddl", '"', Arrays.asList(new Column("FId", Types.BIGINT, 19, 0, false),
				new Column("fname", Types.NVARCHAR, 50, 0, true), new Column("fratio", Types.DOUBLE, 0, 0, true),
				new Column("fdata", Types.BLOB, 0, 0, true), new Column("fbin", Types.VARBINARY, 16, 0, true)),
				Arrays.asList("FId"));
	}

	@Test
	public void createTableSQLPerDialect() throws Exception {
		Table t = ddlTable();
		// Rows follow the order of types below: MySQL, PostgreSQL, the current PostgreSQL type,
		// Oracle, SQL Server and DM. Only fragments are checked, so spacing elsewhere in the
		// statement is not pinned.
		String[][] expected = { //
				{ "CREATE TABLE `t_db_ddl`", "`fid` BIGINT NOT NULL", "`fname` VARCHAR(50)  NULL", "`fratio` DOUBLE ",
						"`fdata` longblob", "CONSTRAINT PK_DB_DDL PRIMARY KEY(`fid` )" },
				{ "CREATE TABLE \"t_db_ddl\"", "\"fid\" bigint NOT NULL", "\"fratio\" float(53)", "\"fdata\" bytea" },
				{ "CREATE TABLE \"t_db_ddl\"", "\"fid\" bigint NOT NULL", "\"fdata\" bytea" },
				{ "CREATE TABLE \"T_DB_DDL\"", "\"FID\" NUMBER(20) NOT NULL", "\"FNAME\" NVARCHAR2(50)", "\"FDATA\" BLOB",
						"PRIMARY KEY(\"FID\" )" },
				{ "CREATE TABLE \"T_Db_Ddl\"", "\"FId\" bigint NOT NULL", "\"fname\" NVARCHAR(50)", "\"fdata\" IMAGE" },
				{ "CREATE TABLE \"t_db_ddl\"", "\"fname\" VARCHAR(50 char)", "\"fratio\" DOUBLE", "\"fdata\" BLOB",
						"\"fbin\" VARBINARY(16)" } };
		DbType[] types = { new MySqlDbType(), new PostgreSqlDbType(), new CurrentPgSqlDbType(), new OracleDbType(),
				new SqlServerDbType(), new DmDbType() };
		for (int i = 0; i < types.length; i++) {
			String sql = TableUtil.createTableSQL(t, types[i]);
			for (String part : expected[i]) {
				assertTrue(sql, sql.contains(part));
			}
		}

		// Only the MySQL and PostgreSQL output is actually run, on MariaDB and PostgreSQL.
		try (Connection cn = Databases.mariadb()) {
			runDdl(cn, TableUtil.createTableSQL(t, types[0]));
		}
		try (Connection cn = Databases.postgres()) {
			runDdl(cn, TableUtil.createTableSQL(t, types[1]));
		}
	}

	private static void runDdl(Connection cn, String ddl) {
		// Dropping first keeps a table left over from an earlier run from breaking the create.
		Databases.drop(cn, "t_db_ddl");
		DbUtil.executeUpdate(cn, ddl);
		try {
			// 0.1 + 0.2 is 0.30000000000000004 as a double. Reading it back with zero tolerance
			// shows the column is not single precision.
			DbUtil.executeUpdate(cn, "INSERT INTO t_db_ddl(fid, fratio) VALUES(?,?)", Arrays.<Object>asList(1L, 0.1 + 0.2),
					Arrays.asList(Types.BIGINT, Types.DOUBLE));
			// a double column keeps all its digits
			assertEquals(0.1 + 0.2, ((Number) DbUtil.executeScalar(cn, "SELECT fratio FROM t_db_ddl")).doubleValue(), 0);
		} finally {
			Databases.drop(cn, "t_db_ddl");
		}
	}

	@Test
	public void masterAndEntriesMariadb() throws Exception {
		try (Connection cn = Databases.mariadb()) {
			masterAndEntries(cn, '`', "bigint auto_increment");
		}
	}

	@Test
	public void masterAndEntriesPostgres() throws Exception {
		try (Connection cn = Databases.postgres()) {
			masterAndEntries(cn, '"', "bigserial");
		}
	}

	/**
	 * quot is the dialect's identifier quote, and serial is its auto-increment type, so the master
	 * fid is generated when the data leaves it null.
	 */
	private static void masterAndEntries(Connection cn, char quot, String serial) {
		Databases.drop(cn, "t_tu_order");
		Databases.drop(cn, "t_tu_entry");
		DbUtil.executeUpdate(cn, "CREATE TABLE t_tu_order(fid " + serial + " primary key, fnumber varchar(20) not null, famount decimal(10,2))");
		DbUtil.executeUpdate(cn, "CREATE TABLE t_tu_entry(fid bigint primary key, fparent bigint not null, fseq int not null, fqty decimal(10,2))");
		try {
			Table main = new Table("t_tu_order", quot, Arrays.asList(new Column("fid", Types.BIGINT, 19, 0, false),
					new Column("fnumber", Types.VARCHAR, 20, 0, false), new Column("famount", Types.DECIMAL, 10, 2, true)),
					Arrays.asList("fid"));
			Table entry = new Table("t_tu_entry", quot, Arrays.asList(new Column("fid", Types.BIGINT, 19, 0, false),
					new Column("fparent", Types.BIGINT, 19, 0, false), new Column("fseq", Types.INTEGER, 10, 0, false),
					new Column("fqty", Types.DECIMAL, 10, 2, true)), Arrays.asList("fid"));
			// The data key entries names the entry table and its column fparent, which points to
			// the master fid.
			Map<String, Pair<Table, String>> entries = Collections.singletonMap("entries", new Pair<Table, String>(entry, "fparent"));
			// The judge fields find an existing row: fnumber for the master under key $, and fseq
			// for each entry.
			Map<String, List<String>> judge = new HashMap<String, List<String>>();
			judge.put("$", Arrays.asList("fnumber"));
			judge.put("entries", Arrays.asList("fseq"));

			// Order 7 has entries 71 and 72. Each $id is the caller's source id, mapped in the
			// response to the saved entry fid.
			Map<String, Object> data = order(7, "A1", 10, entryRow("s1", 71, 1, 2), entryRow("s2", 72, 2, 3));
			Response r = TableUtil.doAction(cn, data, main, entries, judge, Arrays.asList("insert"));
			assertEquals(SaveDataType.INSERT, r.getType());
			assertEquals("7", r.getId());
			assertEquals("72", r.getEntryMappings().get("s2"));

			// save: entry 1 is matched by fseq and updated, 2 is deleted, 3 is added
			data = order(null, "A1", 20, entryRow("s1", null, 1, 5), entryRow("s3", 73, 3, 1));
			// No fid is given, so A1 is found by fnumber as order 7. Afterwards the rows are 71
			// with qty 5 and 73, whose fparent 7 comes from the master.
			r = TableUtil.doAction(cn, data, main, entries, judge, Arrays.asList("save"));
			assertEquals(SaveDataType.UPDATE, r.getType());
			assertEquals("71", r.getEntryMappings().get("s1"));
			List<DataRow> rows = DbUtil.executeList(cn, "SELECT fid, fparent, fqty FROM t_tu_entry ORDER BY fid",
					new ArrayList<Object>(), new ArrayList<Integer>());
			assertEquals(2, rows.size());
			assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) rows.get(0).get("fqty")));
			assertEquals(73L, ((Number) rows.get(1).get("fid")).longValue());
			assertEquals(7L, ((Number) rows.get(1).get("fparent")).longValue());

			// Deleting A1 also removes its entries. Updating it afterwards finds no row and gives
			// NOP with a null id rather than an error.
			r = TableUtil.doAction(cn, order(null, "A1", 0), main, entries, judge, TableAction._DELETE);
			assertEquals(SaveDataType.DELETE, r.getType());
			assertEquals(0L, ((Number) DbUtil.executeScalar(cn, "SELECT COUNT(*) FROM t_tu_entry")).longValue());
			r = TableUtil.doAction(cn, order(null, "A1", 0), main, entries, judge, TableAction._UPDATE);
			assertEquals(SaveDataType.NOP, r.getType());
			assertNull(r.getId());

			// strict mode: only the given columns are inserted and the generated id is read back
			data = order(null, "B1", 0);
			data.remove("famount");
			// Strict mode is selected by the key alone; its value is null.
			data.put("use strict", null);
			r = TableUtil.doAction(cn, data, main, entries, judge, TableAction._SAVE);
			assertEquals(SaveDataType.INSERT, r.getType());
			// The id in the response is the generated fid as a string.
			assertEquals(r.getId(), DbUtil.executeScalar(cn, "SELECT fid FROM t_tu_order WHERE fnumber='B1'").toString());
			assertNull(DbUtil.executeScalar(cn, "SELECT famount FROM t_tu_order WHERE fnumber='B1'"));

			// An unknown action name fails with a message that names it.
			try {
				TableUtil.doAction(cn, data, main, entries, judge, Arrays.asList("upsert"));
				fail();
			} catch (IscBizException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("upsert"));
			}
		} finally {
			Databases.drop(cn, "t_tu_order");
			Databases.drop(cn, "t_tu_entry");
		}
	}

	@SafeVarargs
	private static Map<String, Object> order(Object id, String number, int amount, Map<String, Object>... entries) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fid", id);
		data.put("fnumber", number);
		data.put("famount", amount);
		// The varargs entries are copied into a new ArrayList, and zero entries give an empty
		// list.
		data.put("entries", new ArrayList<Map<String, Object>>(Arrays.asList(entries)));
		return data;
	}

	/**
	 * fid may be null for an entry that is matched by fseq instead.
	 */
	private static Map<String, Object> entryRow(String sourceId, Object id, int seq, int qty) {
		Map<String, Object> e = new HashMap<String, Object>();
		e.put("$id", sourceId);
		e.put("fid", id);
		e.put("fseq", seq);
		e.put("fqty", qty);
		return e;
	}
}
