/*
 * Round-trips typed values through DbUtil on MariaDB and on PostgreSQL, each test opening its own
 * connection with try-with-resources. The shared run method creates a scratch table with the
 * column types each database spells differently. It inserts a full row and an all-null row, then
 * reads them back by parameterised row query, plain row query, list and scalar. A further test
 * checks that the type DataTypeUtil picks for a value, together with narrowing and the save
 * conversion, gives a parameter that a SELECT echoes back.
 */
package kd.isc.iscb.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.isc.iscb.util.dt.DataType;

public class DbUtilTest {

	@Test
	public void mariadb() throws Exception {
		try (Connection cn = Databases.mariadb()) {
			run(cn, "double", "datetime", "varbinary(16)");
		}
	}

	@Test
	public void postgres() throws Exception {
		try (Connection cn = Databases.postgres()) {
			run(cn, "double precision", "timestamp", "bytea");
		}
	}

	/**
	 * Values bound as the script SQL binds them, by DataTypeUtil, come back as they went.
	 */
	@Test
	public void valuesBoundByTheirOwnType() throws Exception {
		Object[] values = { 7, 8L, new BigDecimal("1.25"), 0.5, true, new byte[] { 1, 2 }, "s" };
		// Binary values come back as lowercase hex text, so the bytes 1 and 2 read as 0102.
		Object[] expected = { 7, 8L, new BigDecimal("1.25"), 0.5, true, "0102", "s" };
		// PostgreSQL leaves the type of a bare timestamp parameter open, so dates are only narrowed here
		Date date = new Date(1714979289500L);
		assertEquals(new Timestamp(date.getTime()), DataTypeUtil.getDataType(DataTypeUtil.getSqlType(date)).narrow(date));
		try (Connection cn = Databases.postgres()) {
			for (int i = 0; i < values.length; i++) {
				int type = DataTypeUtil.getSqlType(values[i]);
				DataType dt = DataTypeUtil.getDataType(type);
				// narrow turns each value into its type's inner form and forSave into what is
				// bound, while the SQL type from getSqlType is bound alongside it.
				Object param = dt.forSave(dt.narrow(values[i]));
				assertEquals(expected[i], DbUtil.executeScalar(cn, "SELECT ?", Arrays.asList(param), Arrays.asList(type)));
			}
		}
	}

	private static void run(Connection cn, String doubleType, String timeType, String binType) {
		Databases.drop(cn, "t_db_util");
		DbUtil.executeUpdate(cn, "CREATE TABLE t_db_util(fid int, fname varchar(20), famount decimal(10,2), fbig decimal(19,0), fratio "
				+ doubleType + ", ftime " + timeType + ", fbin " + binType + ")");
		try {
			String insert = "INSERT INTO t_db_util(fid,fname,famount,fbig,fratio,ftime,fbin) VALUES(?,?,?,?,?,?,?)";
			List<Integer> types = Arrays.asList(Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.DECIMAL, Types.DOUBLE,
					Types.TIMESTAMP, Types.VARBINARY);
			Timestamp time = Timestamp.valueOf("2024-05-06 07:08:09");
			// The decimal(19,0) column takes a Long, and 0.1 + 0.2 is stored as the computed
			// double, which the read compares with zero tolerance.
			assertEquals(1, DbUtil.executeUpdate(cn, insert, Arrays.<Object>asList(1, "a", new BigDecimal("12.50"),
					Long.valueOf(1234567890123L), 0.1 + 0.2, time, new byte[] { 10, (byte) 0xff }), types));
			// every null is bound as NULL of its column's type
			assertEquals(1, DbUtil.executeUpdate(cn, insert, Arrays.<Object>asList(2, null, null, null, null, null, null), types));

			// 12.5 matches the stored 12.50 because SQL compares decimals by value, and the long
			// matches the decimal(19,0) column.
			DataRow row = DbUtil.executeRow(cn, "SELECT * FROM t_db_util WHERE fname=? AND famount=? AND fbig=? AND ftime=?",
					Arrays.<Object>asList("a", new BigDecimal("12.5"), 1234567890123L, time),
					Arrays.asList(Types.VARCHAR, Types.DECIMAL, Types.DECIMAL, Types.TIMESTAMP));
			// get finds the fid column under the uppercase key FID as well as under lowercase
			// names.
			assertEquals(1, ((Number) row.get("FID")).intValue());
			assertEquals(0.1 + 0.2, ((Number) row.getValue("fratio")).doubleValue(), 0);
			assertEquals(time, row.get("ftime"));
			// The bytes 10 and 0xff come back as the hex text 0aff.
			assertEquals("0aff", row.get("fbin"));

			DataRow empty = DbUtil.executeRow(cn, "SELECT * FROM t_db_util WHERE fid=2");
			assertNull(empty.get("fname"));
			assertNull(empty.get("fbin"));
			// A query that matches no row gives null rather than an empty row.
			assertNull(DbUtil.executeRow(cn, "SELECT * FROM t_db_util WHERE fid=?", Arrays.<Object>asList(3),
					Arrays.asList(Types.INTEGER)));
			// Empty parameter and type lists run the query without binding anything.
			assertEquals(2, DbUtil.executeList(cn, "SELECT fid FROM t_db_util", Arrays.asList(), Arrays.<Integer>asList()).size());
			assertEquals(2L, ((Number) DbUtil.executeScalar(cn, "SELECT COUNT(*) FROM t_db_util")).longValue());
		} finally {
			Databases.drop(cn, "t_db_util");
		}
	}
}
