/*
 * Saves a record given as a map into a main table and its entry tables over JDBC, building every
 * INSERT, UPDATE, DELETE, SELECT and CREATE TABLE statement from Table metadata. doAction first
 * finds the existing main row through the judge fields listed under "$", then inserts, updates,
 * deletes or does nothing according to the requested TableAction. It returns a Response with the
 * resulting id and, for inserts and updates, a map from each source entry's "$id" to the stored
 * entry key. Entry rows are linked to the main row by a master field that setId fills with the
 * main id before they are written, and the caller's data maps are changed in place as ids are
 * assigned.
 */
package kd.isc.iscb.util.connector;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.dt.i.DecimalType;
import kd.isc.iscb.util.dt.i.IntegerType;
import kd.isc.iscb.util.dt.i.LongType;
import kd.isc.iscb.util.dt.i.StringType;
import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Pair;

/**
 * Holds no state; every method is static and works on the connection passed in.
 */
public class TableUtil {

	/**
	 * Exactly one action name is accepted: an empty list, several names, or a name
	 * TableAction.find does not recognise all throw before any SQL runs.
	 */
	public static Response doAction(Connection cn, Map<String, Object> data,
			Table mainTable, Map<String, Pair<Table, String>> entryTables,
			Map<String, List<String>> judgeFields, List<String> actions) {

		if (actions.size() != 1)
			throw new IscBizException(String.format(ResManager.loadKDString("只允许指定1个操作类型，当前的操作列表是：%s",
					"TableUtil_22", "isc-iscb-util"), actions));
		TableAction action = TableAction.find(actions.get(0));
		if (action == null)
			throw new IscBizException(String.format(ResManager.loadKDString("操作类型 %s 不符合要求。",
					"TableUtil_23", "isc-iscb-util"), actions));
		return doAction(cn, data, mainTable, entryTables, judgeFields, action);
	}

	/**
	 * A main table without a single primary-key column goes through the row-count path, which
	 * matches on the "$" judge fields; otherwise the id path handles the main table together with
	 * its entries.
	 */
	public static Response doAction(Connection cn, Map<String, Object> data,
			Table mainTable, Map<String, Pair<Table, String>> entryTables,
			Map<String, List<String>> judgeFields, TableAction action) {
		if (mainTable.getPrimaryKey() == null) {
			return doActionWithMultiPKs(cn, data, mainTable, entryTables,
					judgeFields.get("$"), action);
		}
		return doActionWithSinglePK(cn, data, mainTable, entryTables, judgeFields, action);

	}

	/**
	 * Looks up the existing primary key with the "$" judge fields, then picks the operation: no
	 * row with _INSERT or _SAVE inserts, a row with _UPDATE or _SAVE updates, a row with _DELETE
	 * deletes, and every other pairing is a NOP. For a NOP on a missing row the oid stays null.
	 */
	private static Response doActionWithSinglePK(Connection cn,
			Map<String, Object> data, Table mainTable,
			Map<String, Pair<Table, String>> entryTables,
			Map<String, List<String>> judgeFields, TableAction action) {
		Object id = queryPrimaryKey(data, mainTable, null, judgeFields.get("$"), cn);
		Map<String, String> entry_mapping = new HashMap<>(); // key: source_oid, value: entry id,
		SaveDataType saveDataType;
		String oid = null;

		if (id == null) {
			if (action == TableAction._INSERT || action == TableAction._SAVE) {
				id = insert(cn, data, mainTable, entryTables, entry_mapping,
						judgeFields.get("$"));
				saveDataType = SaveDataType.INSERT;
				oid = D.s(id);
			} else {
				saveDataType = SaveDataType.NOP;
			}
		} else {
			if (action == TableAction._UPDATE || action == TableAction._SAVE) {
				update(cn, data, id, mainTable, entryTables, judgeFields,
						entry_mapping);
				saveDataType = SaveDataType.UPDATE;
				oid = id.toString();
			} else if (action == TableAction._DELETE) {
				delete(cn, data, id, mainTable, entryTables);
				saveDataType = SaveDataType.DELETE;
				oid = id.toString();
			} else {
				saveDataType = SaveDataType.NOP;
				oid = id.toString();
			}
		}

		// the entry mapping is only reported for inserts and updates
		return new Response(oid, saveDataType,
				saveDataType == SaveDataType.INSERT || saveDataType == SaveDataType.UPDATE ? entry_mapping : null);
	}

	/**
	 * Without a usable single key the row is identified only by counting matches on the judge
	 * fields: zero allows an insert, exactly one allows update or delete, and more than one throws
	 * with the matched condition. Responses here carry no oid or entry mapping, and an update that
	 * changes no row, including one with nothing to SET, is reported as NOP.
	 */
	private static Response doActionWithMultiPKs(Connection cn,
			Map<String, Object> data, Table mainTable,
			Map<String, Pair<Table, String>> entryTables,
			List<String> judgeFields, TableAction action) {
		int count = queryRowCount(data, mainTable, judgeFields, cn);
		if (count == 0) {
			if (action == TableAction._INSERT || action == TableAction._SAVE) {
				insert(cn, mainTable, data);
				return new Response(null, SaveDataType.INSERT, null);
			}
			return new Response(null, SaveDataType.NOP, null);
		} else if (count == 1) {
			if (action == TableAction._UPDATE || action == TableAction._SAVE) {
				boolean affected = update(cn, mainTable, data, judgeFields);
				if (affected) {
					return new Response(null, SaveDataType.UPDATE, null);
				} else {
					return new Response(null, SaveDataType.NOP, null);
				}
			} else if (action == TableAction._DELETE) {
				delete(cn, mainTable, data, judgeFields);
				return new Response(null, SaveDataType.DELETE, null);
			}
			return new Response(null, SaveDataType.NOP, null);
		} else {
			// The condition text only feeds the error message; values are appended as text, e.g.
			// judge fields [code, org] with "A1" and 7 give "code=A1 AND org=7".
			StringBuilder condition = new StringBuilder();
			for (String name : judgeFields) {
				if (condition.length() > 0) {
					condition.append(" AND ");
				}
				condition.append(name).append('=').append(data.get(name));
			}
			throw new IscBizException(String.format(ResManager.loadKDString(
					"根据候选字段值查询到%1$s行数据，条件是：%2$s", "TableUtil_24",
					"isc-iscb-util"), count, condition));
		}
	}

	/**
	 * The main row is removed by primary key first, then, in each entry table, every row whose
	 * master field equals the same id.
	 */
	private static void delete(Connection cn, Map<String, Object> data,
			Object id, Table mainTable,
			Map<String, Pair<Table, String>> entryTables) {
		String pk =mainTable.getPrimaryKey().getName();
		delete(cn, mainTable, pk, id);

		for (Pair<Table, String> p : entryTables.values()) {
			Table entryTable = p.getA();
			String master_field = p.getB();
			delete(cn, entryTable, master_field, id);
		}
	}

	/**
	 * In strict mode a missing id is allowed: the row is written with only the fields present, and
	 * the id is read back through the judge fields, so those fields must pick out the new row. The
	 * id is then stored into data before entries are handled.
	 */
	private static Object insert(Connection cn, Map<String, Object> data,
			Table mainTable, Map<String, Pair<Table, String>> entryTables,
			Map<String, String> entry_mapping, List<String> judgeFields) {
		String pk = mainTable.getPrimaryKey().getName();
		Object id = data.get(pk);
		if (id == null && !useStrict(data)) // we don't generate id for master table
			throw new IscBizException(String.format(
					ResManager.loadKDString("目标表主键字段（%s）值不可为空！", "TableUtil_25",
							"isc-iscb-util"), mainTable.getPrimaryKey()));
		insert(cn, mainTable, data);
		if (id == null) {
			// retrieve id
			id = queryPrimaryKey(data, mainTable, null, judgeFields, cn);
			data.put(pk, id);
		}

		// Must run before the entry inserts, since it writes the main id into every entry's master
		// field.
		setId(data, id, mainTable, entryTables);
		for (Map.Entry<String, Pair<Table, String>> e : entryTables.entrySet()) {
			Pair<Table, String> p = e.getValue();
			Table entryTable = p.getA();

			List<Map<String, Object>> entries = getEntries(data, e.getKey());
			for (Map<String, Object> entry : entries) {
				insert(cn, entryTable, entry);
				recordEntryMapping(entry, entry_mapping, entryTable);
			}
		}
		return id;
	}

	/**
	 * Pairs the source entry's "$id" with the entry's own primary key once it is written; both go
	 * through D.s, and a repeated "$id" keeps only the last pair.
	 */
	private static void recordEntryMapping(Map<String, Object> entry,
			Map<String, String> entry_mapping, Table entryTable) {
		String source_oid = D.s(entry.get("$id"));
		String entry_id = D.s(entry.get(entryTable.getPrimaryKeyName()));
		entry_mapping.put(source_oid, entry_id);
	}

	/**
	 * Writes the main row by primary key, then reconciles each entry table against the rows
	 * already stored under this id, using the judge-field list stored under that entry's name.
	 */
	private static void update(Connection cn, Map<String, Object> data,
			Object id, Table mainTable,
			Map<String, Pair<Table, String>> entryTables,
			Map<String, List<String>> judgeFields,
			Map<String, String> entry_mapping) {
		setId(data, id, mainTable, entryTables);
		update(cn, mainTable, data);

		for (Map.Entry<String, Pair<Table, String>> e : entryTables.entrySet()) {
			Pair<Table, String> p = e.getValue();
			Table entryTable = p.getA();
			String master_field = p.getB();
			String entryName = e.getKey();
			List<Map<String, Object>> entries = getEntries(data, entryName);
			update(cn, entryTable, entries, master_field, id,
					judgeFields.get(entryName), entry_mapping);
		}
	}

	/**
	 * Synchronises one entry table: stored rows under the master id are read and keyed by their
	 * judge-field values; incoming entries with a matching key take over the stored primary key
	 * and are updated, unmatched ones are inserted, and stored rows left unmatched are deleted.
	 * Having no judge fields for the entry throws.
	 */
	private static void update(Connection cn, Table entryTable,
			List<Map<String, Object>> entries, String master_field, Object id,
			List<String> judgeFields, Map<String, String> entry_mapping) {
		if (judgeFields == null) // a key field must exists
			throw new IscBizException(
					String.format(ResManager.loadKDString(
							"必须指定分录表（%s）的候选键字段！", "TableUtil_26",
							"isc-iscb-util"), entryTable.getName()));

		// A set is used so the primary key is selected only once when it is also a judge field.
		// Its value is what the matched entry copies below.
		HashSet<String> fields = new HashSet<>(judgeFields);
		fields.add(entryTable.getPrimaryKey().getName());

		int i = 0;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for (String jf : fields) {
			if (++i > 1) {
				sql.append(", ");
			}
			sql.append(entryTable.getField(jf).getBinding());
		}

		sql.append(" FROM ").append(entryTable.getQuotedName());
		Column mf = entryTable.getField(master_field);
		// Only rows of this master id are read, so rows belonging to other main records are never
		// reconciled away.
		sql.append(" WHERE ").append(mf.getBinding()).append("=?");

		List<DataRow> exists = DbUtil.executeList(cn, sql.toString(),
				Collections.singletonList(mf.toSqlParam(id)),
				Collections.singletonList(mf.getSqlType()));
		Map<String, DataRow> mapping = new HashMap<>(exists.size());
		for (DataRow row : exists) {
			String keys = calcKeys(row, judgeFields);
			mapping.put(keys, row);
		}

		String pk = entryTable.getPrimaryKey().getName();
		List<Map<String, Object>> for_insert = new ArrayList<>();
		List<Map<String, Object>> for_update = new ArrayList<>();
		for (Map<String, Object> entry : entries) {
			String keys = calcKeys(entry, judgeFields);
			// Removing the matched row lets each stored row pair with at most one incoming entry;
			// a second incoming entry with the same key finds nothing and is inserted.
			DataRow original = mapping.remove(keys);
			if (original == null) {
				for_insert.add(entry);
			} else {
				// Copying the stored key lets the primary-key update below target the existing row
				// and lets recordEntryMapping report it.
				entry.put(pk, original.get(pk));
				for_update.add(entry);
			}
		}

		// delete
		for (Map<String, Object> entry : mapping.values()) {
			// Rows still in the mapping matched no incoming entry; each is deleted by its primary
			// key, which the SELECT above always includes.
			delete(cn, entryTable, entry);
		}

		// update
		for (Map<String, Object> entry : for_update) {
			update(cn, entryTable, entry);
			recordEntryMapping(entry, entry_mapping, entryTable);
		}

		// insert
		for (Map<String, Object> entry : for_insert) {
			insert(cn, entryTable, entry);
			recordEntryMapping(entry, entry_mapping, entryTable);
		}
	}

	/**
	 * Deletes a single entry row chosen by the primary-key value held in the map.
	 */
	private static void delete(Connection cn, Table entryTable,
			Map<String, Object> entry) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(entryTable.getQuotedName());
		Column pk = entryTable.getPrimaryKey();
		sql.append(" WHERE ").append(pk.getBinding()).append("=?");
		Object id = pk.toSqlParam(entry.get(pk.getName()));
		DbUtil.executeUpdate(cn, sql.toString(), Collections.singletonList(id),
				Collections.singletonList(pk.getSqlType()));
	}

	/**
	 * Deletes every row whose given field equals value; serves both the main row by key and entry
	 * rows by master field.
	 */
	private static void delete(Connection cn, Table mainTable, String field, Object value) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(mainTable.getQuotedName());
		Column f = mainTable.getField(field);
		sql.append(" WHERE ").append(f.getBinding()).append("=?");
		Object id = f.toSqlParam(value);
		DbUtil.executeUpdate(cn, sql.toString(), Collections.singletonList(id),
				Collections.singletonList(f.getSqlType()));
	}

	/**
	 * Updates one row by primary key. The key is taken out of the map while SET is built so it is
	 * never assigned, and put back before the statement runs; keys naming no column are skipped.
	 * Returns whether any row changed.
	 */
	public static boolean update(Connection cn, Table table,
			Map<String, Object> data) {
		Column pk = table.getPrimaryKey();
		Object id = data.remove(pk.getName());

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(table.getQuotedName());
		sql.append(" SET ");

		List<Object> values = new ArrayList<>();
		List<Integer> types = new ArrayList<>();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			Column f = table.findField(e.getKey());
			if (f == null)
				continue;

			if (values.size() > 0) {
				sql.append(", ");
			}
			sql.append(f.getBinding()).append("=?");
			values.add(f.toSqlParam(e.getValue()));
			types.add(f.getSqlType());
		}

		sql.append(" WHERE ").append(pk.getBinding()).append("=?");
		values.add(pk.toSqlParam(id));
		types.add(pk.getSqlType());
		data.put(pk.getName(), id);// rollback change

		int afftected = DbUtil.executeUpdate(cn, sql.toString(), values, types);
		if(afftected>0) {
			return true;
		}
		return false;
	}

	/**
	 * Strict mode writes only the columns present in the map, leaving absent ones to the database;
	 * otherwise every column is written, with absent or null values falling back to setParameter's
	 * defaults. The statement is closed in both branches and any SQLException is wrapped as an
	 * insert failure.
	 */
	public static void insert(Connection cn, Table table, Map<String, Object> data) {
		PreparedStatement ps = null;
		if (useStrict(data)) {
			List<String> fields = selectFields(table, data);
			String sql = prepareInsertSQL(table, fields);
			try {
				ps = cn.prepareStatement(sql);
				setParamsForInsert(table, ps, data, fields);
				ps.executeUpdate();
			} catch (SQLException e) {
				throw DatabaseError.SQL_INSERT_FAILURE.wrap(e);
			} finally {
				DbUtil.close(ps);
			}
		} else {
			String sql = prepareInsertSQL(table);
			try {
				ps = cn.prepareStatement(sql);
				setParamsForInsert(table, ps, data);
				ps.executeUpdate();
			} catch (SQLException e) {
				throw DatabaseError.SQL_INSERT_FAILURE.wrap(e);
			} finally {
				DbUtil.close(ps);
			}
		}
	}



	/**
	 * Strict mode is switched on by the mere presence of the "use strict" key; its value, even
	 * null, is not examined.
	 */
	public static boolean useStrict(Map<String, Object> data) {
		return data.containsKey("use strict");
	}

	/**
	 * Keeps the map keys that name a table field, in the map's iteration order; prepareInsertSQL
	 * and setParamsForInsert must get this same list so columns and parameters line up.
	 */
	public static List<String> selectFields(Table table, Map<String, Object> row) {
		List<String> fields = new ArrayList<>(row.size());
		for (String name : row.keySet()) {
			if(table.hasField(name))
				fields.add(name);
		}
		return fields;
	}


	/**
	 * A missing value gives an empty list, a List is used as is, and anything else is taken as one
	 * entry map and wrapped in a one-element list; the maps inside are the caller's, so writes to
	 * them reach data.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> getEntries(
			Map<String, Object> data, String entryName) {
		Object value = data.get(entryName);
		if (value == null)
			return Collections.emptyList();

		List<Map<String, Object>> entries;
		if (value instanceof List) {
			entries = (List<Map<String, Object>>) value;
		} else {
			entries = Collections.singletonList((Map<String, Object>) value);
		}
		return entries;
	}

	/**
	 * Writes id into the main primary-key field and into the master field of every entry under
	 * each entry table's key, so entries written afterwards carry the link to their main row.
	 */
	public static void setId(Map<String, Object> data, Object id,
			Table mainTable, Map<String, Pair<Table, String>> entryTables) {
		data.put(mainTable.getPrimaryKey().getName(), id);

		for (Map.Entry<String, Pair<Table, String>> e : entryTables.entrySet()) {
			Pair<Table, String> p = e.getValue();
			String master_field = p.getB();
			List<Map<String, Object>> entries = getEntries(data, e.getKey());
			for (Map<String, Object> entry : entries) {
				entry.put(master_field, id);
			}
		}
	}

	/**
	 * Fails early when the table declares no primary-key name, then reads the key column through
	 * querySingleValue with the same judge-field rules.
	 */
	public static Object queryPrimaryKey(Map<String, Object> data, Table table,
			String judgeField, List<String> judgeFields, Connection cn) {
		String pk = table.getPrimaryKeyName();
		if (pk == null)
			throw new IscBizException(String.format(
					ResManager.loadKDString("数据表%s主键字段未设置!", "TableUtil_27",
							"isc-iscb-util"), table.getName()));
		return querySingleValue(cn, table, pk, data, judgeField, judgeFields);
	}

	/**
	 * values and types start empty, are filled by the SQL generator in placeholder order, and go
	 * with the statement to DbUtil.executeScalar.
	 */
	public static Object querySingleValue(Connection cn, Table table,
			String fieldName, Map<String, Object> data, String judgeField,
			List<String> judgeFields) {
		List<Object> values = new ArrayList<>();
		List<Integer> types = new ArrayList<>();
		String sql = generateQuerySingleValueSQL(table, fieldName, data,
				judgeField, judgeFields, values, types);
		return DbUtil.executeScalar(cn, sql, values, types);
	}

	/**
	 * Counts rows equal to the data on every judge field; values.isEmpty() marks the first
	 * condition because nothing else has been bound yet.
	 */
	private static int queryRowCount(Map<String, Object> data, Table table,
			List<String> judgeFields, Connection cn) {
		List<Object> values = new ArrayList<>();
		List<Integer> types = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) AS C FROM ");
		sql.append(table.getQuotedName()).append(" WHERE ");

		for (String name : judgeFields) {
			appendJudgeField(sql, table, data, values, types, name,
					values.isEmpty());
		}

		return D.i(DbUtil.executeScalar(cn, sql.toString(), values, types));
	}

	/**
	 * Updates rows matched by the judge fields, setting every other mapped column except primary
	 * keys and the judge fields themselves. With nothing left to set it returns false without
	 * touching the database; otherwise it returns whether any row changed.
	 */
	public static boolean update(Connection cn, Table table,
			Map<String, Object> data, List<String> judgeFields) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(table.getQuotedName());
		sql.append(" SET ");

		List<Object> values = new ArrayList<>();
		List<Integer> types = new ArrayList<>();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			appendSetField(sql, table, e, values, types, judgeFields);
		}

		if (values.isEmpty()) {
			return false;
		}

		sql.append(" WHERE ");
		boolean first = true;
		// WHERE placeholders follow the SET ones, so values is already non-empty here and an
		// explicit first flag decides where " AND " goes.
		for (String name : judgeFields) {
			appendJudgeField(sql, table, data, values, types, name, first);
			first = false;
		}

		int afftected = DbUtil.executeUpdate(cn, sql.toString(), values, types);
		if(afftected>0) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes every row matching the data on all judge fields and reports whether any was removed.
	 */
	public static boolean delete(Connection cn, Table table,
			Map<String, Object> data, List<String> judgeFields) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(table.getQuotedName());

		List<Object> values = new ArrayList<>();
		List<Integer> types = new ArrayList<>();

		sql.append(" WHERE ");
		for (String name : judgeFields) {
			appendJudgeField(sql, table, data, values, types, name,
					values.isEmpty());
		}
		int afftected = DbUtil.executeUpdate(cn, sql.toString(), values, types);
		if(afftected>0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds one "column=?" to SET unless the key names no column, a primary-key column or a judge
	 * field; a comma is added once any SET value has been bound.
	 */
	private static void appendSetField(StringBuilder sql, Table table,
			Map.Entry<String, Object> e, List<Object> values,
			List<Integer> types, List<String> judgeFields) {
		Column f = table.findField(e.getKey());
		if (f == null)
			return;

		if (f.isPrimaryKey())
			return;

		if (judgeFields.contains(f.getName()))
			return;

		if (values.size() > 0) {
			sql.append(", ");
		}
		sql.append(f.getBinding()).append("=?");
		values.add(f.toSqlParam(e.getValue()));
		types.add(f.getSqlType());
	}

	/**
	 * A single judgeField, when given, is used instead of the list. Values and types are appended
	 * to the caller's lists in the same order as the placeholders.
	 */
	public static String generateQuerySingleValueSQL(Table table,
			String fieldName, Map<String, Object> data, String judgeField,
			List<String> judgeFields, List<Object> values, List<Integer> types) {
		Column field = table.getField(fieldName);
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(field.getBinding());
		sql.append(" FROM ").append(table.getQuotedName());
		sql.append(" WHERE ");
		if (judgeField == null) {
			for (String name : judgeFields) {
				appendJudgeField(sql, table, data, values, types, name,
						values.isEmpty());
			}
		} else {
			appendJudgeField(sql, table, data, values, types, judgeField, true);
		}
		return sql.toString();
	}

	/**
	 * A null value throws rather than being bound, since an equality test against NULL matches no
	 * row in SQL. Each later condition is joined with " AND ".
	 */
	private static void appendJudgeField(StringBuilder sql, Table table,
			Map<String, Object> data, List<Object> values,
			List<Integer> types, String field, boolean first) {
		Object value = data.get(field);
		if (value == null) {
			throw new IscBizException(String.format(
					ResManager.loadKDString("目标字段（%s）值为空！", "TableUtil_28",
							"isc-iscb-util"), field));
		}
		if (!first) {
			sql.append(" AND ");
		}
		Column f = table.getField(field);
		sql.append(f.getBinding()).append("=?");
		values.add(f.toSqlParam(value));
		types.add(f.getSqlType());
	}

	/**
	 * Lists every table column in field order with one placeholder each, e.g. columns id, name,
	 * qty give "(id,name,qty)VALUES(?,?,?)" using each column's binding; setParamsForInsert
	 * without a field list fills them in the same order.
	 */
	public static String prepareInsertSQL(Table table) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(table.getQuotedName());

		sql.append('(');
		for (int i = 0; i < table.getFieldCount(); i++) {
			Column c = table.getField(i);
			if (i > 0) {
				sql.append(',');
			}
			sql.append(c.getBinding());
		}
		sql.append(")VALUES(");

		for (int i = 0; i < table.getFieldCount(); i++) {
			if (i > 0) {
				sql.append(',');
			}
			sql.append('?');
		}
		sql.append(')');
		return sql.toString();
	}

	/**
	 * Same shape limited to the given fields; column names and placeholders are built in one loop
	 * so their counts always match.
	 */
	public static String prepareInsertSQL(Table table, List<String> fields) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(table.getQuotedName());

		sql.append('(');
		StringBuilder values = new StringBuilder();
		boolean first = true;
		for (String name : fields) {
			if (first)
				first = false;
			else {
				sql.append(',');
				values.append(',');
			}
			Column c = table.getField(name);
			sql.append(c.getBinding());
			values.append('?');
		}
		sql.append(")VALUES(").append(values).append(')');
		return sql.toString();
	}

	/**
	 * Binds column i to zero-based index i; setParameter shifts it to JDBC's one-based index.
	 */
	public static void setParamsForInsert(Table table, PreparedStatement ps,
			Map<String, Object> data) {
		for (int i = 0; i < table.getFieldCount(); i++) {
			Column f = table.getField(i);
			setParameter(ps, data, f, i);
		}
	}

	public static void setParamsForInsert(Table table, PreparedStatement ps,
			Map<String, Object> data, List<String> fields) {
		int i = 0;
		for (String name : fields) {
			Column f = table.getField(name);
			setParameter(ps, data, f, i);
			++i;
		}
	}

	/**
	 * Converts the map value through the column's DataType, narrow then forSave, and falls back to
	 * getDefaultValue when the result is null; any failure is rethrown with field name, type and
	 * original value.
	 */
	public static Object getValue(Map<String, Object> data, Column f) {
		try {
			Object value = f.getDataType().narrow(data.get(f.getName()));
			Object raw = f.getDataType().forSave(value);
			if(raw!=null)
				return raw;

			return getDefaultValue(f);
		} catch (Exception e) {
			throw new IscBizException(
					String.format(ResManager.loadKDString(
							"设置字段[%1$s]参数值异常，字段类型[%2$s],原值:[%3$s],原因: %4$s", "TableUtil_29",
							"isc-iscb-util"), f.getName(), f.getDataType(),
							data.get(f.getName()), e.getMessage()), e);
		}
	}

	/**
	 * Nullable columns default to null; non-nullable string, int, long and decimal columns get a
	 * single space, 0, 0L or zero, and any other type throws.
	 */
	private static Object getDefaultValue(Column f) {
		if(f.isNullable())
			return null;

		DataType t = f.getDataType();
		if(t instanceof StringType) {
			return " ";
		}

		if(t instanceof IntegerType)
			return 0;

		if(t instanceof LongType)
			return 0L;

		if(t instanceof DecimalType)
			return BigDecimal.ZERO;

		throw new IscBizException(String.format(ResManager.loadKDString(
				"字段（%s）赋值不可为空！", "TableUtil_30",
				"isc-iscb-util"), f.getName()));
	}

	/**
	 * Same conversion as getValue, bound straight onto the statement: a null result on a nullable
	 * column is bound as SQL NULL, and on a non-nullable column setDefaultValue supplies a value.
	 */
	public static void setParameter(PreparedStatement ps,
			Map<String, Object> data, Column f, int i) {
		try{
			Object value = f.getDataType().narrow(data.get(f.getName()));
			Object raw = f.getDataType().forSave(value);
			if(raw==null) {
				if(!f.isNullable()) {
					setDefaultValue(ps, f, i);
				}else {
					ps.setNull(i + 1, f.getSqlType());
				}
			} else {
				ps.setObject(i + 1, raw, f.getSqlType());
			}
		}catch(Exception e) {
			throw new IscBizException(String.format(
					ResManager.loadKDString("设置字段[%1$s]参数值异常，字段类型[%2$s],原值:[%3$s],异常: %4$s", "TableUtil_31",
							"isc-iscb-util"), f.getName(), f.getDataType(), data.get(f.getName()), e.getMessage()), e);
		}
	}

	/**
	 * Uses the same defaults as getDefaultValue, but other types are bound as SQL NULL instead of
	 * throwing.
	 */
	private static void setDefaultValue(PreparedStatement ps, Column f, int i) throws SQLException {
		if(f.getDataType() instanceof StringType) {
			ps.setObject(i + 1, " ", f.getSqlType());
		} else if(f.getDataType() instanceof IntegerType) {
			ps.setObject(i + 1, 0, f.getSqlType());
		} else if(f.getDataType() instanceof LongType) {
			ps.setObject(i + 1, 0L, f.getSqlType());
		} else if(f.getDataType() instanceof DecimalType) {
			ps.setObject(i + 1, BigDecimal.ZERO, f.getSqlType());
		} else {
			ps.setNull(i + 1, f.getSqlType());
		}
	}

	/**
	 * Builds the entry-matching key by writing each judge value followed by a newline, e.g. [code,
	 * seq] with "A" and 2 gives "A\n2\n"; values compare by their text form, and a null value
	 * throws.
	 */
	public static String calcKeys(Map<String, Object> entry,
			List<String> judgeFields) {
		StringBuilder sb = new StringBuilder();
		for (String key : judgeFields) {
			Object value = entry.get(key);
			if (value == null)
				throw new IscBizException(
						String.format(
								ResManager.loadKDString(
										"候选键字段(%s)未赋值，请检查方案配置和源表数据。", "TableUtil_32",
										"isc-iscb-util"), key));
			sb.append(value).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Builds CREATE TABLE DDL: each column on its own line as quoted name, DbType's type name, and
	 * NOT NULL or NULL, then, when the table has primary keys, one constraint covering all of
	 * them.
	 */
	public static String createTableSQL(Table table, DbType db) {
		StringBuilder sql = new StringBuilder();
		String tableName = db.qualifyTableName(table.getName());
		char quotChar = db.getQuotChar();
		sql.append("CREATE TABLE ").append(quotChar).append(tableName)
				.append(quotChar).append(" (");
		for (int i = 0; i < table.getFieldCount(); i++) {
			Column c = table.getField(i);

			if (i > 0) {
				sql.append(',');
			}
			sql.append("\r\n    ");

			sql.append(quotChar).append(db.qualifyColumnName(c.getName()))
					.append(quotChar);

			sql.append(' ').append(db.getDataType(c));

			if (!c.isNullable()) {
				sql.append(" NOT NULL");
			} else {
				sql.append("  NULL  ");
			}
		}

		List<Column> pks = table.getPrimaryKeys();
		if (!pks.isEmpty()) {
			sql.append(",\r\n    CONSTRAINT ");
			// The constraint name is "PK_" plus the upper-cased table name with a leading "T_"
			// dropped, e.g. t_order gives PK_ORDER.
			String tmp = tableName.toUpperCase(Locale.ENGLISH);
			String constraint = new StringBuilder("PK_")
					.append(tmp.startsWith("T_") ? tmp.substring(2) : tmp)
					.toString();
			sql.append(constraint);
			sql.append(" PRIMARY KEY(");
			for (Column c : pks) {
				// A column gets ", " before it unless it directly follows the opening parenthesis,
				// so the first key column has no separator.
				if (sql.charAt(sql.length() - 1) != '(')
					sql.append(", ");
				sql.append(quotChar).append(db.qualifyColumnName(c.getName()))
						.append(quotChar);
			}
			sql.append(" )");
		}

		sql.append("\r\n)");
		return sql.toString();
	}
}
