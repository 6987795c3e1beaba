package kd.isc.iscb.util.connector.server.e;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.EventBindingUtil;
import kd.isc.iscb.util.dt.D;

/**
 * "remove_log": removes the queued events listed in "ids" and gives their number; without ids,
 * removes the events of "isc_hub" (all hubs when absent) last changed more than "keepdays" days ago
 * and gives the count removed.
 */
public class RemoveLog extends DbCommand {

	@Override
	public String getCommand() {
		return "remove_log";
	}

	@Override
	@SuppressWarnings("unchecked")
	Object exec(Connection cn, Map<String, Object> params) {
		List<Object> ids = (List<Object>) params.get("ids");
		if (ids != null) {
			EventBindingUtil.removeLog(cn, ids);
			return ids.size();
		}
		return EventBindingUtil.removeLog(cn, D.i(params.get("keepdays")), D.s(params.get("isc_hub")));
	}
}
