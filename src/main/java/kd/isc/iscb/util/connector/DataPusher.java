package kd.isc.iscb.util.connector;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

/**
 * Sends one batch of queued event data of a trigger. A failure is reported by throwing; an
 * IOException cause or a ConnectionException makes the events wait for a re-push.
 */
public interface DataPusher {

	void push(Connection cn, String isc_hub, String trigger_type, String trigger_id, Collection<Map<String, Object>> values);
}
