/*
 * Stores call results as numbered chunks in database tables so a caller can fetch them later, one
 * chunk per read. T_ISCB_TMP_MAIN holds one header row per call id with a timestamp.
 * T_ISCB_TMP_RETURNS holds the chunks, keyed by id and sequence, each with a flag telling whether
 * more follow. A header must exist before any chunk is saved. Each read returns and deletes the
 * lowest chunk, then either drops the header after the last chunk or refreshes its time. Headers
 * older than four hours are purged together with their orphaned chunks.
 */
package kd.isc.iscb.util.connector.server;

import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.i.Hex;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.misc.Json;

public class SerializableResultManager {

	private static final String DELETE_FROM = "delete from ";

	public static final String FIDFILTER = " where fid=?";

	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours and fits in an int.
	 */
	private static final int TIME_RANGE = 4 * 60 * 60 * 1000;

	public static final String T_ISCB_TMP_RETURNS = "T_ISCB_TMP_RETURNS";

	public static final String FHASMORE = "fhasmore";

	public static final String T_ISCB_TMP_MAIN = "T_ISCB_TMP_MAIN";

	private SerializableResultManager() {
	}

	/**
	 * First deletes headers whose ftime is older than four hours, then deletes chunks whose header
	 * no longer exists. The chunk sweep runs only when at least one header was removed.
	 */
	public static void cleanResultsOfTimeout(Connection cn) {
		Timestamp time = new Timestamp(System.currentTimeMillis() - TIME_RANGE);

		String sql = "DELETE FROM T_ISCB_TMP_MAIN WHERE ftime < ?";
		int affected = DbUtil.executeUpdate(cn, sql, //
				Collections.singletonList(time), //
				Collections.singletonList(Types.TIMESTAMP));
		if (affected > 0) {
			sql = "DELETE FROM T_ISCB_TMP_RETURNS WHERE not exists(select fid from T_ISCB_TMP_MAIN where fid=T_ISCB_TMP_RETURNS.fid)";
			DbUtil.executeUpdate(cn, sql);
		}
	}

	public static void addHasMoreFieldToReturnTable(Connection cn) {
		// Checks the KSQL_USERCOLUMNS catalog and adds the column only when the count read is
		// below one, so repeated calls leave an existing column alone.
		String sql = "SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_ISCB_TMP_RETURNS' AND KSQL_COL_NAME = 'FHASMORE'";
		int count = D.i(DbUtil.executeScalar(cn, sql));
		if (count < 1) {
			sql = "ALTER TABLE T_ISCB_TMP_RETURNS ADD (fhasmore CHAR(1))";
			DbUtil.executeUpdate(cn, sql);
		}
	}

	public static void createTmpMainTable(Connection cn) {
		String sql = "CREATE TABLE T_ISCB_TMP_MAIN(fid varchar(32)" //
				+ " not null, ftime timestamp not null" //
				+ ", CONSTRAINT PK_ISCB_TMP_MAIN primary key(fid))";
		DbUtil.executeUpdate(cn, sql);
	}

	/**
	 * Writes the header with the current time on its own connection from ctx, which is given back
	 * in finally. Any exception is wrapped as IscBizException, including a duplicate id rejected
	 * by the primary key.
	 */
	public static void saveTmpMainRecord(ConnectorContext ctx, String id) {
		Connection cn = null;
		try {
			cn = ctx.getConnection();

			String sql = "insert into T_ISCB_TMP_MAIN(fid,ftime)values(?,?)";
			ArrayList<Object> values = new ArrayList<Object>();
			ArrayList<Integer> types = new ArrayList<Integer>();
			values.add(id);
			types.add(Types.VARCHAR);
			values.add(new Timestamp(System.currentTimeMillis()));
			types.add(Types.TIMESTAMP);
			DbUtil.executeUpdate(cn, sql, values, types);

		} catch (Exception e) {
			throw new IscBizException(e);
		} finally {
			ctx.dispose(cn);
		}
	}

	private static boolean isMainRecordExists(Connection cn, String id) {
		String sql = "select count(*) from T_ISCB_TMP_MAIN where fid = ?";
		List<Object> values = Collections.singletonList(id);
		List<Integer> types = Collections.singletonList(Types.VARCHAR);
		int count = D.i(DbUtil.executeScalar(cn, sql, values, types));
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * blobType is pasted into the DDL as the column type of fdata. The (fid, fseq) primary key
	 * makes a second chunk with the same index for the same id fail to insert.
	 */
	public static void createResultTable(Connection cn, String blobType) {
		String sql = new StringBuilder("CREATE TABLE T_ISCB_TMP_RETURNS(fid varchar(32)")//
				.append(" not null, fseq int not null, fdata ")//
				.append(blobType)//
				.append(" not null,")//
				.append(" ftime timestamp not null")//
				.append(",")//
				.append(" CONSTRAINT PK_ISCB_TMP_RETURNS primary key(fid, fseq))")//
				.toString();
		DbUtil.executeUpdate(cn, sql);
	}

	/**
	 * Returns one chunk, not the whole result. It returns null when the header exists but no chunk
	 * has arrived yet; otherwise it parses the chunk's UTF-8 bytes as JSON.
	 */
	public static Object getResult(ConnectorContext ctx, String id) {
		byte[] bytes = getChunk(ctx, id);
		if (bytes == null) {
			return null;
		}
		String json = new String(bytes, D.UTF_8);
		return Json.toObject(json);
	}

	public static byte[] getChunk(ConnectorContext ctx, String id) {
		Connection cn = ctx.getConnection();
		try {
			return loadResult(cn, id);
		} finally {
			ctx.dispose(cn);
		}
	}

	public static void saveChunk(ConnectorContext ctx, String id, int index, byte[] chunk) {
		saveChunk(ctx, id, index, chunk, false);
	}

	/**
	 * Refuses the chunk when no header row exists for id, so saveTmpMainRecord must have run first
	 * for this id.
	 */
	public static void saveChunk(ConnectorContext ctx, String id, int index, byte[] chunk, boolean hasMore) {
		Connection cn = null;

		try {
			cn = ctx.getConnection();
			if (!isMainRecordExists(cn, id)) {
				throw new IscBizException(String.format(ResManager.loadKDString("暂存表主表中不存在[%s]调用记录", "SerializableResultManager_3", "isc-iscb-util"), id));
			}

			innerSaveChunk(id, index, chunk, cn, hasMore);
		} finally {
			ctx.dispose(cn);
		}
	}

	private static void innerSaveChunk(String id, int index, byte[] chunk, Connection cn, boolean hasMore) {
		String sql = "insert into T_ISCB_TMP_RETURNS(fid,fseq,fdata,ftime,fhasmore)values(?,?,?,?,?)";
		ArrayList<Object> values = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		values.add(id);
		types.add(Types.VARCHAR);
		values.add(index);
		types.add(Types.INTEGER);
		values.add(chunk);
		types.add(Types.VARBINARY);
		values.add(new Timestamp(System.currentTimeMillis()));
		types.add(Types.TIMESTAMP);
		// hasMore is stored as "1" or "0" in the CHAR(1) column that delete reads back as
		// FHASMORE.
		values.add(hasMore ? "1" : "0");
		types.add(Types.CHAR);
		DbUtil.executeUpdate(cn, sql, values, types);
	}

	/**
	 * Deletes the header first, then the chunks. The return value counts only the chunk rows
	 * removed.
	 */
	public static int removeChunks(ConnectorContext ctx, String id) {
		Connection cn = ctx.getConnection();
		try {
			List<Object> values = Collections.singletonList(id);
			List<Integer> types = Collections.singletonList(Types.VARCHAR);

			String sql = DELETE_FROM + T_ISCB_TMP_MAIN + FIDFILTER;
			DbUtil.executeUpdate(cn, sql, values, types);

			sql = DELETE_FROM + T_ISCB_TMP_RETURNS + FIDFILTER;
			return DbUtil.executeUpdate(cn, sql, values, types);
		} finally {
			ctx.dispose(cn);
		}
	}

	/**
	 * Ordering by fseq makes the first row read the lowest index still stored, so chunks come out
	 * in the order they were saved.
	 */
	private static byte[] loadResult(Connection cn, String id) {
		List<Object> values = Collections.singletonList(id);
		List<Integer> types = Collections.singletonList(Types.VARCHAR);
		String sql = "select fid,fseq,fdata,fhasmore from T_ISCB_TMP_RETURNS where fid=? order by fseq";
		ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, values, types);
		try {
			return restoreResult(cn, id, reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * No row but an existing header means the result is not ready yet, so null is returned. No row
	 * and no header raises an error. A row that is found is deleted before its Hex-encoded fdata
	 * is decoded.
	 */
	private static byte[] restoreResult(Connection cn, String id, ObjectReader<DataRow> reader) {
		DataRow row = reader.read();
		if (row == null) {
			if (isMainRecordExists(cn, id)) {
				return null;
			}
			throw new IscBizException(String.format(ResManager.loadKDString("暂存表主表中不存在[%s]调用记录。", "SerializableResultManager_4", "isc-iscb-util"), id));
		}
		delete(cn, row);
		return Hex.decode((String) row.getValue("fdata"));
	}

	private static void delete(Connection cn, DataRow row) {
		Object id = row.getValue("fid");
		Object seq = row.getValue("fseq");
		boolean hasMore = D.x(row.getValue(FHASMORE));

		String sql = DELETE_FROM + T_ISCB_TMP_RETURNS + FIDFILTER + " and fseq=?";
		DbUtil.executeUpdate(cn, //
				sql, //
				Arrays.asList(id, seq), //
				Arrays.asList(Types.VARCHAR, Types.INTEGER));

		// Reading a chunk flagged as the last one ends the call by deleting its header. Otherwise
		// ftime is refreshed, so the four-hour purge counts from the latest read.
		if (!hasMore) {
			sql = DELETE_FROM + T_ISCB_TMP_MAIN + FIDFILTER;
			DbUtil.executeUpdate(cn, sql, Collections.singletonList(id), Collections.singletonList(Types.VARCHAR));
		} else {
			Timestamp now = new Timestamp(System.currentTimeMillis());

			sql = "update T_ISCB_TMP_MAIN set ftime=? where fid=?";
			DbUtil.executeUpdate(cn, sql, Arrays.<Object>asList(now, id), Arrays.asList(Types.TIMESTAMP, Types.VARCHAR));
		}
	}

	/**
	 * The FTIME index serves the ftime < ? filter of cleanResultsOfTimeout. It is created only
	 * when KSQL_INDEXES reports no index of that name.
	 */
	public static void createIndexOnTmpMain(Connection cn) {
		String sql = "select count(*) from KSQL_INDEXES where KSQL_INDNAME = 'IDX_ISC_T_MAIN_TIME'";
		Object count = DbUtil.executeScalar(cn, sql);
		if (D.i(count) < 1) {
			sql = "create index IDX_ISC_T_MAIN_TIME on T_ISCB_TMP_MAIN (FTIME DESC)";
			DbUtil.executeUpdate(cn, sql);
		}
	}
}
