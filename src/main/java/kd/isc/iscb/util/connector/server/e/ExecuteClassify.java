package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.TableUtil;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Pair;

/**
 * "execute_classify": writes each row of "data" to "table" with TableUtil.doAction, which sorts it
 * into an insert, update, delete or nothing by the one action in "actions" (insert, update, save,
 * delete). "judge_fields" maps "$" (the main table) and each entry name to the fields that find an
 * existing row; "entries" maps each entry name to {table, master_field}. Each row is its own
 * transaction; the result holds one {id, type, entry_mappings, message} per row, type FAILED with
 * the message when the row failed.
 */
public class ExecuteClassify extends DbCommand {

	@Override
	public String getCommand() {
		return "execute_classify";
	}

	@Override
	@SuppressWarnings("unchecked")
	Object exec(Connection cn, Map<String, Object> params) throws SQLException {
		Table table = Meta.table(cn, Meta.tableName(params));
		Map<String, Pair<Table, String>> entryTables = new HashMap<String, Pair<Table, String>>();
		Map<String, Object> entries = (Map<String, Object>) params.get("entries");
		if (entries != null) {
			for (Map.Entry<String, Object> e : entries.entrySet()) {
				Map<String, Object> entry = (Map<String, Object>) e.getValue();
				entryTables.put(e.getKey(), new Pair<Table, String>(Meta.table(cn, Meta.tableName(entry)),
						D.s(entry.get("master_field"))));
			}
		}
		Map<String, List<String>> judgeFields = (Map<String, List<String>>) params.get("judge_fields");
		if (judgeFields == null) {
			judgeFields = Collections.emptyMap();
		}
		List<String> actions = (List<String>) params.get("actions");

		List<Object> result = new ArrayList<Object>();
		boolean autoCommit = cn.getAutoCommit();
		cn.setAutoCommit(false);
		try {
			for (Object data : (List<Object>) params.get("data")) {
				Map<String, Object> row = (Map<String, Object>) data;
				Response r;
				try {
					r = TableUtil.doAction(cn, row, table, entryTables, judgeFields, actions);
					cn.commit();
				} catch (Exception e) {
					cn.rollback();
					r = new Response(D.s(row.get("$id")), e);
				}
				result.add(toMap(r));
			}
		} finally {
			cn.setAutoCommit(autoCommit);
		}
		return result;
	}

	private static Map<String, Object> toMap(Response r) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", r.getId());
		map.put("type", r.getType().name());
		map.put("entry_mappings", r.getEntryMappings());
		map.put("message", r.getErrorMessage());
		return map;
	}
}
