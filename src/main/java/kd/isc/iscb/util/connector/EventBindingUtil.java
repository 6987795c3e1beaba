/*
 * Stores trigger bindings in T_ISCB_CON_EVT_BND and captured events in the queue table
 * T_ISCB_CON_EVT_QUE, then pushes queued events through a DataPusher. saveEvents replaces the
 * binding rows for a trigger, and saveEventArgs adds one queue row per event with a starting
 * state. pushAll reads the rows still waiting, groups them by trigger type and trigger id, and
 * sends each group through pushData. pushData claims its rows, pushes them, records the result and
 * commits. A static map of login details keyed by hub code is kept beside the database work.
 */
package kd.isc.iscb.util.connector;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.param.CallApiRequest;
import kd.isc.iscb.util.connector.server.param.CreateDataCopyExecutionServiceRequest;
import kd.isc.iscb.util.connector.server.param.CreateDataFlowRequest;
import kd.isc.iscb.util.connector.server.param.CreateFlowInstServiceRequest;
import kd.isc.iscb.util.connector.server.param.EventHandleServiceRequest;
import kd.isc.iscb.util.connector.server.param.PublishEntityEventDataServiceRequest;
import kd.isc.iscb.util.connector.server.param.ServiceRequest;
import kd.isc.iscb.util.connector.server.param.SignalFlowInstServiceRequest;
import kd.isc.iscb.util.data.ReadLockFreeMap;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.except.ConnectionException;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.misc.Hash;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.StringUtil;

public class EventBindingUtil {

	public static final String CREATED = "C";

	public static final String FAILED = "F";

	public static final String REPUSHING = "R";
	
    public static final String IGNORE = "I";

	public static final String SELF = "{self}";// {self} 的事件不校验当前集成云编码

	/**
	 * The binding table holds one row per hub, entity, trigger type and trigger id; the queue
	 * table holds one row per captured event, together with its state and its error text.
	 */
	public static final String EVENT_BINDING_TABLE = "T_ISCB_CON_EVT_BND";
	public static final String EVENT_QUEUE_TABLE = "T_ISCB_CON_EVT_QUE";

	/**
	 * Each constant builds the service request for its kind of trigger and has a one-letter code,
	 * which get reads and toString writes.
	 */
	public enum TriggerType {
		// 数据复制。推送数据时调用CreateDataCopyExecutionService接口
		DataCopyTrigger {
            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return CreateDataCopyExecutionServiceRequest.build(trigger, data);
            }

		},
		// 实体事件。推送数据时调用PublishEntityEventDataService接口
		EntityEventTrigger {
            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return PublishEntityEventDataServiceRequest.build(trigger, data);
            }
		},
		// 服务流程。推送数据时调用CreateFlowInstService接口
		ServiceFlowTrigger {
            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return CreateFlowInstServiceRequest.build(trigger, data);
            }
		},
		// 服务流程事件等待。推送数据时调用SignalFlowInstService接口
		ServiceFlowEventWaiting {

            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return SignalFlowInstServiceRequest.build(trigger, data);
            }
		},
		// 提供API。推送数据时调用CallAPI接口
		APITrigger {
            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return CallApiRequest.build(trigger, data);
            }
		},
		DataFlowTrigger {
            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return CreateDataFlowRequest.build(trigger, data);
            }
		},
		Event_Mesh{
            @Override
            public ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data) {
                return EventHandleServiceRequest.build("M", trigger, data);
            }
		}
		;

		/**
		 * Maps a one-letter code to its constant, so get("F") returns DataFlowTrigger; any other
		 * string falls through to the enum's valueOf, which also accepts full names such as
		 * "APITrigger" and throws IllegalArgumentException for unknown text.
		 */
		public static TriggerType get(String name) {
			if ("D".equals(name))
				return DataCopyTrigger;
			if ("E".equals(name))
				return EntityEventTrigger;
			if ("S".equals(name))
				return ServiceFlowTrigger;
			if ("A".equals(name))
				return APITrigger;
			if ("W".equals(name))
				return ServiceFlowEventWaiting;
			if ("F".equals(name))
				return DataFlowTrigger;	
			if ("M".equals(name))
				return Event_Mesh;
			return valueOf(name);
		}

		/**
		 * Each constant returns the request type that its trigger uses, passing on the trigger and
		 * the data collection it is given.
		 */
		public abstract ServiceRequest<?> buildRequest(String trigger, Collection<Map<String, Object>> data);

        /**
         * Returns the one-letter code instead of the constant name, so type.toString() is what
         * goes into the char(1) ftrigger_type columns and into generateId; get turns that letter
         * back into the constant.
         */
        @Override
        public String toString(){
		    String shortcut;
		    switch(this){
                case DataCopyTrigger:
                    shortcut = "D";
                    break;
                case EntityEventTrigger:
                    shortcut = "E";
                    break;
                case ServiceFlowTrigger:
                    shortcut = "S";
                    break;
                case ServiceFlowEventWaiting:
                    shortcut = "W";
                    break;
                case APITrigger:
                    shortcut = "A";
                    break;
                case DataFlowTrigger:
                    shortcut = "F";
                    break;
                case Event_Mesh:
                    shortcut = "M";
                    break;
                default:
                    return super.toString();
            }
            return shortcut;
        }

	}

	/**
	 * Removes every binding row with this trigger id, trigger type and hub.
	 */
	public static void deleteEvents(Connection cn, String iscHub, String entity, TriggerType type, long trigger_id) {
		deleteExistsData(cn, trigger_id, type, iscHub);
	}

	/**
	 * Validates first, so bad input deletes nothing; then it deletes the old rows and inserts the
	 * new one. The delete does not filter on entity, so after a save only one binding row is left
	 * for the trigger on this hub.
	 */
	public static void saveEvents(Connection cn, String iscHub, String entity, TriggerType type, long trigger_id, String[] events, Map<String, Object> required_fields) {
		checkParams(events, required_fields);
		deleteExistsData(cn, trigger_id, type, iscHub);
		String id = generateId(iscHub, entity, type, trigger_id);
		insertEventData(cn, id, type, trigger_id, iscHub, events, entity, required_fields);
	}

	/**
	 * Throws IscBizException when no events are given or when required_fields is empty; the second
	 * message is built from two localized lines.
	 */
	private static void checkParams(String[] events, Map<String, Object> required_fields) {
		if (events.length == 0) {
			throw new IscBizException(ResManager.loadKDString("事件为空。", "EventBindingUtil_7", "isc-iscb-util"));
		}
		if (required_fields.isEmpty()) {
			throw new IscBizException(ResManager.loadKDString("1.若当前使用的是集成方案/启动方案，是因为集成方案的字段映射没有配置源字段。", "EventBindingUtil_11", "isc-iscb-util")
			+ "\n" + ResManager.loadKDString("2.若当前使用的是服务流程，请检查开始节点的取值字段是否为空", "EventBindingUtil_13", "isc-iscb-util"));

		}
	}
	
	/**
	 * Same checks as the private version, but the messages name the scheme type, number and name
	 * passed in.
	 */
	public static void checkParams(String[] events, Map<String, Object> required_fields, String type, String number, String name) {
        if (events.length == 0) {
            throw new IscBizException(String.format(ResManager.loadKDString("%1$s触发事件为空，【编码：%2$s，名称：%3$s】。请先修改方案，再可进行环境初始化。", "EventBindingUtil_16", "isc-iscb-util"), type, number, name));
        }
        if (required_fields.isEmpty()) {
            throw new IscBizException(String.format(ResManager.loadKDString("%1$s源字段/取值字段/发布字段为空，【编码：%2$s，名称：%3$s】。请先修改方案，再可进行环境初始化。", "EventBindingUtil_17", "isc-iscb-util"), type, number, name));
        }
    }


	/**
	 * The key is "hub;entity;typeLetter;triggerId", for example "h1;order;D;42", so the same
	 * binding always gets the same fid.
	 */
	private static String generateId(String iscHub, String entity, TriggerType type, long trigger_id) {
		String id = Hash.md5(iscHub + ";" + entity + ";" + type + ";" + trigger_id);
		return id;
	}

	private static void insertEventData(Connection cn, String id, TriggerType type, long trigger_id, String iscHub, String[] events, String entity, Map<String, Object> required_fields) {
		String sql = "INSERT INTO T_ISCB_CON_EVT_BND" + "(fid, fisc_hub, fentity, ftrigger_type,ftrigger_id,fevents,frequired_fields,fcreated_time)" + "VALUES(?,?,?,?,?,?,?,?)";
		// The trigger id is stored as text to match the varchar column, and the creation time is
		// epoch milliseconds sent as DECIMAL.
		List<Object> params = Arrays.<Object>asList(id, iscHub, entity, type.toString(), String.valueOf(trigger_id), StringUtil.join(events), Json.toString(required_fields), BigDecimal.valueOf(System.currentTimeMillis()));
		List<Integer> types = Arrays.asList(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.DECIMAL);
		DbUtil.executeUpdate(cn, sql, params, types);
	}

	private static void deleteExistsData(Connection cn, long triggerId, TriggerType type, String iscHub) {
		String sql = "delete from T_ISCB_CON_EVT_BND where ftrigger_id=? and ftrigger_type = ? and fisc_hub = ?";
		DbUtil.executeUpdate(cn, sql, Arrays.asList(String.valueOf(triggerId), type.toString(), iscHub),
				Arrays.asList(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR));
	}

	/**
	 * typeOfClob is the column type for large text on the target database; it is put into the DDL
	 * as given.
	 */
	public static void createEventBindingTable(Connection cn, String typeOfClob) {
		String sql = new StringBuilder("create table ")
				.append(EVENT_BINDING_TABLE).append("(")
				.append("fid varchar(32) not null,")
				.append("fcreated_time decimal(19,0) not null,")
				.append("fisc_hub varchar(32) not null,")
				.append("fentity varchar(100) not null,")
				.append("ftrigger_type char(1) not null,")
				.append("ftrigger_id varchar(20) not null,")
				.append("fevents varchar(1024) not null,")
				.append("frequired_fields ").append(typeOfClob).append(" not null,")
				.append("CONSTRAINT UK_ISCB_CON_EVT_BND unique(ftrigger_id,ftrigger_type,fisc_hub,fentity),")
				.append("CONSTRAINT PK_ISCB_CON_EVT_BND primary key(fid)")
				.append(")").toString();
		DbUtil.executeUpdate(cn, sql);
	}

	/**
	 * Inserts one queue row and returns its generated id when exactly one row was written,
	 * otherwise null.
	 */
	public static String saveEventArgs(Connection cn, String entity, String event, String boid, String isc_hub, String trigger_type, String trigger_id, String data, String error) {
		String sql = "INSERT INTO T_ISCB_CON_EVT_QUE" + "(fid,fcreated_time,fentity,fevent,fboid,fisc_hub,ftrigger_type,ftrigger_id,fstate,fmodified_time,fdata,ferror)" + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		ArrayList<Object> params = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		// A UUID without its dashes is 32 hex characters, which fits fid varchar(32).
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		params.add(id);
		types.add(Types.VARCHAR);
		params.add(BigDecimal.valueOf(System.currentTimeMillis()));
		types.add(Types.DECIMAL);
		params.add(entity);
		types.add(Types.VARCHAR);
		params.add(event);
		types.add(Types.VARCHAR);
		params.add(boid);
		types.add(Types.VARCHAR);
		params.add(isc_hub);
		types.add(Types.VARCHAR);
		params.add(trigger_type);
		types.add(Types.VARCHAR);
		params.add(trigger_id);
		types.add(Types.VARCHAR);
		// 有错误记为失败；没有数据记为忽略，否则记为待推送
		if(error!=null){
		    params.add(FAILED);
		}else{
            params.add(data == null ? IGNORE : CREATED);
        }
		types.add(Types.VARCHAR);

		// fmodified_time starts as null and is set only when a push or a failure updates the row.
		params.add(null);
		types.add(Types.DECIMAL);
		// A null payload is stored as an empty JSON object; the row is already in state I, so
		// pushAll never reads it.
		params.add(data == null ? "{}" : data);
		types.add(Types.VARCHAR);
		params.add(error);
		types.add(Types.VARCHAR);

		int i = DbUtil.executeUpdate(cn, sql, params, types);
		return i == 1? id : null;
	}

	/**
	 * Uses a new RemoteEventPusher as the pusher.
	 */
	public static void pushAll(Connection cn, String dataCenter) {
		pushAll(cn, dataCenter, new RemoteEventPusher());
	}

    /**
     * Reads only rows in C or R, ordered so that rows of one hub, type and trigger id come
     * together, oldest first. A failure in a group marks that group's rows without stopping the
     * loop, but a ConnectionException ends the whole run.
     */
    public static void pushAll(Connection cn, String dataCenter, DataPusher pusher) {
		String sql = "SELECT fid, fisc_hub, ftrigger_type,ftrigger_id, fboid,fdata FROM T_ISCB_CON_EVT_QUE " +
				"WHERE fstate in('C','R') ORDER BY fisc_hub, ftrigger_type, ftrigger_id, fcreated_time";
		ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, new ArrayList<Object>(), new ArrayList<Integer>(0));
		try {
			String trigger_type = null;
			String trigger_id = null;
			String isc_hub = null;
			Map<String, Map<String, Object>> dataMap = new HashMap<String, Map<String, Object>>();
			Map<String, List<Object>> eventIdsMap = new HashMap<String, List<Object>>();
			// Rows bound to this hub code, or to SELF, are pushed; every other row is marked
			// failed with a message naming this hub.
			String currentIscHub = ConnectorCallback.getIscHub(dataCenter);
			for (DataRow row = reader.read(); row != null; row = reader.read()) {
				String isc_hub0 = D.s(row.get("fisc_hub"));
				if (!SELF.equals(isc_hub0) && !isc_hub0.equals(currentIscHub)) {
					BigDecimal now = BigDecimal.valueOf(System.currentTimeMillis());
					// This update is not committed here; with auto-commit off it is committed by
					// the commit in a later pushData call, or is left to the caller.
					setFailed(cn, now, row.get("fid"), String.format(ResManager.loadKDString("此事件不是当前集成云事件，故不进行推送（当前集成云编码：%s)", "EventBindingUtil_14", "isc-iscb-util"), currentIscHub), FAILED);
					continue;
				}
				String trigger_type0 = D.s(row.get("ftrigger_type"));
				String trigger_id0 = D.s(row.get("ftrigger_id"));
				// On the first row trigger_type and trigger_id are null, so a new batch starts and
				// the empty maps make pushData return at once; later, a change of type or id
				// flushes the previous batch before the maps are cleared.
				if (isNotSameBatch(trigger_type, trigger_id, trigger_type0, trigger_id0)) {
					pushData(cn, isc_hub, trigger_type, trigger_id, dataMap, eventIdsMap, pusher);
					isc_hub = isc_hub0;
					trigger_type = trigger_type0;
					trigger_id = trigger_id0;
					dataMap.clear();
					eventIdsMap.clear();
				}
				collectData(pusher, cn, dataMap, eventIdsMap, row);
			}
			// Flushes the last batch, because the loop pushes a batch only when the next one
			// starts.
			pushData(cn, isc_hub, trigger_type, trigger_id, dataMap, eventIdsMap, pusher);
		}
		finally {
			// Closes the reader even when a ConnectionException ends the loop.
			reader.close();
		}
	}

	/**
	 * A row whose fdata parses to a JSON list is pushed at once as its own call. Any other row is
	 * added to the current batch under its fboid.
	 */
	private static void collectData(DataPusher pusher, Connection cn, Map<String, Map<String, Object>> dataMap, Map<String, List<Object>> eventIdsMap, DataRow row) {
		Object eventId = row.get("fid");
		try {
			Object json = Json.toObject(D.s(row.get("fdata")));
			if (json instanceof List) {
				String isc_hub = D.s(row.get("fisc_hub"));
				String trigger_type = D.s(row.get("ftrigger_type"));
				String trigger_id = D.s(row.get("ftrigger_id"));
				// A list payload is pushed with only this row's id and never joins the batch maps.
				pushData(cn, isc_hub, trigger_type, trigger_id, pusher, (List<Map<String, Object>>) json, D.asList(eventId));
			}
			else {
				String boid = D.s(row.get("fboid"));
				Map<String, Object> data = (Map<String, Object>) json;
				// A later row with the same fboid replaces the earlier data, while its id is added
				// to the same list. For e1 and e2 on fboid 7, e2's data is sent once and both rows
				// get its result.
				dataMap.put(boid, data);
				List<Object> list = eventIdsMap.get(boid);
				if (list == null) {
					list = new ArrayList<Object>(2);
					eventIdsMap.put(boid, list);
				}
				list.add(eventId);
			}
		}
		catch (ConnectionException e) {
			// A list's push already left its row in 'R'; the connection failure stops pushAll.
			throw e;
		}
		catch (Throwable e) {
			// Any other error marks only this row failed and the loop goes on; for example, a
			// payload that is neither a list nor a map fails the cast to Map.
			BigDecimal now = BigDecimal.valueOf(System.currentTimeMillis());
			setFailed(cn, now, eventId, e, FAILED);
		}
	}

	/**
	 * Compares only trigger type and trigger id; the hub of a batch is the one taken from its
	 * first row.
	 */
	private static boolean isNotSameBatch(String trigger_type, String trigger_id, String trigger_type0, String trigger_id0) {
		if (trigger_id0.equals(trigger_id) && trigger_type0.equals(trigger_type))
			return false;
		return true;
	}

	/**
	 * Makes one push per fboid in the batch, each with the ids of all rows collected under that
	 * fboid; an empty batch does nothing.
	 */
	private static void pushData(Connection cn, String isc_hub, String trigger_type, String trigger_id, Map<String, Map<String, Object>> dataMap, Map<String, List<Object>> eventIdsMap, DataPusher pusher) {
		if (dataMap.size() == 0)
			return;
		for (Entry<String, Map<String, Object>> e : dataMap.entrySet()) {
			Map<String, Object> data = e.getValue();
			String boid = e.getKey();
			List<Object> eventIds = eventIdsMap.get(boid);
			pushData(cn, isc_hub, trigger_type, trigger_id, pusher, data, eventIds);
		}
	}

	/**
	 * Wraps one data map in a one-element list and passes it to the list version.
	 */
	public static void pushData(Connection cn, String isc_hub, String trigger_type, String trigger_id, DataPusher pusher, Map<String, Object> data, List<Object> eventIds) {
		pushData(cn, isc_hub, trigger_type, trigger_id, pusher, Collections.singletonList(data), eventIds);
	}

	/**
	 * Claims the rows first, then pushes, then marks them done. If fewer rows move to 'W' than
	 * there are ids, another run already took some of them, so this call pushes nothing and puts
	 * the rows in 'W' back to 'C' for the next pushAll.
	 */
	public static void pushData(Connection cn, String isc_hub, String trigger_type, String trigger_id, DataPusher pusher, List<Map<String, Object>> data, List<Object> eventIds) {
		try {
			if (!setWaiting(cn, eventIds)) {
				releaseWaiting(cn, eventIds);
				return;
			}
			pusher.push(cn, isc_hub, trigger_type, trigger_id, data);
			BigDecimal now = BigDecimal.valueOf(System.currentTimeMillis());
			setSuccess(cn, now, eventIds);
		}
		catch (Throwable err) {
			BigDecimal now = BigDecimal.valueOf(System.currentTimeMillis());
			// R is chosen when the cause is an IOException or the error is a ConnectionException,
			// so pushAll selects these rows again; any other error gives F.
			String state = (err.getCause() instanceof IOException) || (err instanceof ConnectionException) ? REPUSHING : FAILED;
			// For several ids, all of them get the state with ferror cleared, and then the first
			// id alone receives the error text.
			if (eventIds.size() > 1)
				setFailed(cn, now, eventIds, state);
			setFailed(cn, now, eventIds.get(0), err, state);
			// Rethrowing stops pushAll; the finally block commits the marks first.
			if (REPUSHING.equals(state))
				throw new ConnectionException(err);
		}
		finally {
			// Commits in every outcome, including the early return after a failed claim, so the
			// claim, the release and the marks take effect before the next group.
			commit(cn);
		}
	}

	/**
	 * Commits only when auto-commit is off, and wraps an SQLException as a transaction commit
	 * failure.
	 */
	private static void commit(Connection cn) {
		try {
			if (!cn.getAutoCommit())
				cn.commit();
		}
		catch (SQLException e) {
			throw DatabaseError.TRANS_COMMIT_FAILURE.wrap(e);
		}
	}

	/**
	 * Moves the rows still in C or R to W in one UPDATE and reports whether every id was taken.
	 * For ids a, b and c where b is already W, two rows change, 2 is not 3, and it returns false.
	 */
	private static boolean setWaiting(Connection cn, List<Object> eventIds) {
		ArrayList<Object> params = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(EVENT_QUEUE_TABLE);
		sql.append(" SET fstate='").append('W').append('\'');
		sql.append(" WHERE fstate in ('").append(CREATED).append("','").append(REPUSHING).append("') AND fid in(");
		for (Object id : eventIds) {
			if (params.size() > 0)
				sql.append(',');
			sql.append('?');
			params.add(id);
			types.add(Types.VARCHAR);
		}
		sql.append(')');
		int affected = DbUtil.executeUpdate(cn, sql.toString(), params, types);
		if (affected == eventIds.size())
			return true;
		else
			return false;
	}

	/**
	 * Sets the listed rows that are in 'W' back to 'C', so the next pushAll sends them.
	 */
	private static void releaseWaiting(Connection cn, List<Object> eventIds) {
		ArrayList<Object> params = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(EVENT_QUEUE_TABLE);
		sql.append(" SET fstate='").append(CREATED).append("' WHERE fstate='W' AND fid in(");
		for (Object id : eventIds) {
			if (params.size() > 0)
				sql.append(',');
			sql.append('?');
			params.add(id);
			types.add(Types.VARCHAR);
		}
		sql.append(')');
		DbUtil.executeUpdate(cn, sql.toString(), params, types);
	}

	/**
	 * Sets every listed row to C whatever its current state, so pushAll will select it again.
	 */
	public static void repush(Connection cn, List<Object> eventIds) {
		List<Object> params = new ArrayList<Object>(eventIds.size());
		List<Integer> types = new ArrayList<Integer>(eventIds.size());
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE T_ISCB_CON_EVT_QUE SET fstate='C' WHERE fid in(");
		for (Object id : eventIds) {
			if (params.size() > 0)
				sql.append(',');
			sql.append('?');
			params.add(id);
			types.add(Types.VARCHAR);
		}
		sql.append(')');
		DbUtil.executeUpdate(cn, sql.toString(), params, types);
	}

	/**
	 * Deletes the queue rows with the given ids.
	 */
	public static void removeLog(Connection cn, List<Object> eventIds) {
		ArrayList<Object> params = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		String sql = generateRemoveLogSQL(eventIds, params, types);
		DbUtil.executeUpdate(cn, sql, params, types);
	}

	/**
	 * params must be empty on entry, because the comma before each placeholder is decided by
	 * params.size(); the lists are filled for the caller to execute with.
	 */
	public static String generateRemoveLogSQL(List<Object> eventIds, ArrayList<Object> params, ArrayList<Integer> types) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(EVENT_QUEUE_TABLE);
		sql.append(" WHERE fid in(");
		for (Object id : eventIds) {
			if (params.size() > 0)
				sql.append(',');
			sql.append('?');
			params.add(id);
			types.add(Types.VARCHAR);
		}
		sql.append(')');
		return sql.toString();
	}

	/**
	 * Deletes queue rows last modified more than keepdays ago, for one hub or for all hubs when
	 * iscHub is null, and returns the count. Rows whose fmodified_time is still null, such as rows
	 * in C or I, never match the comparison.
	 */
	public static int removeLog(Connection cn, int keepdays, String iscHub) {
		List<Object> params = new ArrayList<Object>(2);
		List<Integer> types = new ArrayList<Integer>(2);
		// The long literal makes the product long, so keepdays 30 gives a cutoff 2592000000 ms
		// before now without int overflow.
		params.add(Long.valueOf(System.currentTimeMillis() - keepdays * 86400000l));
		types.add(Types.DECIMAL);
		String sql = null;
		if (iscHub != null) {
			params.add(iscHub);
			types.add(Types.VARCHAR);
			sql = "DELETE from T_ISCB_CON_EVT_QUE where fmodified_time < ? and fisc_hub = ? ";
		}
		else {
			sql = "DELETE from T_ISCB_CON_EVT_QUE where fmodified_time < ? ";
		}
		return DbUtil.executeUpdate(cn, sql, params, types);
	}

	/**
	 * Marks the rows S with the given time and clears any earlier error text.
	 */
	private static void setSuccess(Connection cn, BigDecimal now, List<Object> eventIds) {
		List<Object> params = new ArrayList<Object>(eventIds.size() + 1);
		List<Integer> types = new ArrayList<Integer>(eventIds.size() + 1);
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(EVENT_QUEUE_TABLE);
		sql.append(" SET fstate='S', fmodified_time=?, ferror=null");
		sql.append(" WHERE fid in(");
		params.add(now);
		types.add(Types.DECIMAL);
		for (Object id : eventIds) {
			// The time is already params[0], so a comma goes before each id after the first.
			if (params.size() > 1)
				sql.append(',');
			sql.append('?');
			params.add(id);
			types.add(Types.VARCHAR);
		}
		sql.append(')');
		DbUtil.executeUpdate(cn, sql.toString(), params, types);
	}

	/**
	 * Stores the error rendered as text by StringUtil.
	 */
	private static void setFailed(Connection cn, BigDecimal now, Object id, Throwable e, String state) {
		setFailed(cn, now, id, StringUtil.toString(e), state);
	}

	private static void setFailed(Connection cn, BigDecimal now, Object id, String errorMes, String state) {
		ArrayList<Object> params = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		params.add(state);
		types.add(Types.VARCHAR);
		params.add(now);
		types.add(Types.DECIMAL);
		params.add(errorMes);
		types.add(Types.VARCHAR);
		params.add(id);
		types.add(Types.VARCHAR);
		// Updates a single row by fid, writing the given state, time and message.
		String sql = "UPDATE T_ISCB_CON_EVT_QUE SET fstate=?, fmodified_time=?, ferror=? WHERE fid =?";
		DbUtil.executeUpdate(cn, sql, params, types);
	}

	/**
	 * Sets one state and time on all listed rows and clears ferror; callers that need error text
	 * write it per row afterwards.
	 */
	public static void setFailed(Connection cn, BigDecimal now, List<Object> eventIds, String state) {
		ArrayList<Object> params = new ArrayList<Object>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(EVENT_QUEUE_TABLE);
		sql.append(" SET fstate=?");
		sql.append(", fmodified_time=?, ferror=null");
		sql.append(" WHERE fid in(");
		params.add(state);
		types.add(Types.VARCHAR);
		params.add(now);
		types.add(Types.DECIMAL);
		for (Object id : eventIds) {
			// State and time take the first two params, so a comma goes before each id after the
			// first.
			if (params.size() > 2)
				sql.append(',');
			sql.append('?');
			params.add(id);
			types.add(Types.VARCHAR);
		}
		sql.append(')');
		DbUtil.executeUpdate(cn, sql.toString(), params, types);
	}

	/**
	 * Drops the queue table together with all its rows.
	 */
	public static void dropEventQueueTable(Connection cn) {
		String sql = "DROP TABLE " + EVENT_QUEUE_TABLE;
		DbUtil.executeUpdate(cn, sql);
	}

	/**
	 * fmodified_time, fdata and ferror are nullable, which matches saveEventArgs inserting a null
	 * modified time and a null error.
	 */
	public static void createEventQueueTable(Connection cn, String typeOfClob) {
		String sql = new StringBuilder("CREATE TABLE ")
				.append(EVENT_QUEUE_TABLE).append("(")
				.append("fid varchar(32) not null,")
				.append("fcreated_time decimal(19,0) not null,")
				.append("fentity varchar(150) not null,")
				.append("fevent varchar(50) not null,")
				.append("fboid varchar(100) not null,")
				.append("fisc_hub varchar(32) not null,")
				.append("ftrigger_type char(1) not null,")
				.append("ftrigger_id varchar(20) not null,")
				.append("fstate char(1) not null,")
				.append("fmodified_time decimal(19,0),")
				.append("fdata  ").append(typeOfClob).append(",")
				.append("ferror ").append(typeOfClob).append(",")
				.append("CONSTRAINT PK_ISCB_CON_EV_QUE primary key(fid)")
				.append(")").toString();
		DbUtil.executeUpdate(cn, sql);
	}

	/**
	 * Login details kept in memory per hub code; they are filled only by registerLoginInfo and are
	 * not stored in the database.
	 */
	private static final Map<String, Map<String, String>> loginInfos = new ReadLockFreeMap<String, Map<String, String>>();
	
	/**
	 * The key is taken from the map's own "isc_hub" entry, and registering the same hub again
	 * replaces the earlier map.
	 */
	public static void registerLoginInfo(Map<String, String> loginInfo) {
		String isc_hub = D.s(loginInfo.get("isc_hub"));
		loginInfos.put(isc_hub, loginInfo);
	}

	/**
	 * Returns the registered map itself and throws IscBizException naming the hub when none is
	 * registered.
	 */
	public static Map<String, String> getLoginInfo(String isc_hub) {
		Map<String, String> loginInfo = loginInfos.get(isc_hub);
		if (loginInfo != null)
			return loginInfo;
		throw new IscBizException(String.format(ResManager.loadKDString("找不到ID是(%s)的集成云服务的登录信息，请检查connector.ini的配置信息与集成云连接信息是否一致！", "EventBindingUtil_15", "isc-iscb-util"), isc_hub));
	}
	
	private static void removeLoginInfo(String isc_hub) {
		loginInfos.remove(isc_hub);
	}

	/**
	 * Lets callers test for a hub without the exception that getLoginInfo throws.
	 */
	public static boolean existsLoginInfo(String isc_hub) {
		return loginInfos.containsKey(isc_hub);
	}

	/**
	 * Deletes every row of T_ISC_HUB_SERVER, because the statement has no filter.
	 */
	public static void deleteIscHub(Connection cn) {
		String sql = "delete from T_ISC_HUB_SERVER";
		DbUtil.executeUpdate(cn, sql);
	}

	/**
	 * Removes all binding rows of one hub; batchDeleteEventQue below does the same for the queue.
	 */
	public static void batchDeleteEventBind(Connection cn, String iscHub) {
		String sql = "delete from T_ISCB_CON_EVT_BND where fisc_hub=?";
		DbUtil.executeUpdate(cn, sql, Collections.singletonList(iscHub), Collections.singletonList(Types.VARCHAR));
	}

	public static void batchDeleteEventQue(Connection cn, String iscHub) {
		String sql = "delete from T_ISCB_CON_EVT_QUE where fisc_hub=?";
		DbUtil.executeUpdate(cn, sql, Collections.singletonList(iscHub), Collections.singletonList(Types.VARCHAR));
	}
}
