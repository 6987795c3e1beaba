/*
 * Sends bound event data to a hub. It looks up the hub's login info, builds a service request for
 * the trigger and values, and passes both to ConnectorCallback.call.
 */
package kd.isc.iscb.util.connector;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.param.EventHandleServiceRequest;
import kd.isc.iscb.util.connector.server.param.ServiceRequest;
import kd.isc.iscb.util.dt.D;

public class RemoteEventPusher implements DataPusher {

	@Override
	public void push(Connection cn, String isc_hub, String trigger_type, String trigger_id, Collection<Map<String, Object>> values) {
		Map<String, String> loginInfo = EventBindingUtil.getLoginInfo(isc_hub);

		ServiceRequest<?> req;
		// D.x reads the system property ISC_PUSH_EVENT_DATA_IN_OLD_WAYS on every push. When the
		// property is set, the request comes from the trigger type's own builder; otherwise one
		// generic event-handle request is built.
		boolean pushDataInOldWays = D.x(System.getProperty("ISC_PUSH_EVENT_DATA_IN_OLD_WAYS"));
		if (pushDataInOldWays) {
			EventBindingUtil.TriggerType triggerType = EventBindingUtil.TriggerType.get(trigger_type);
			req = triggerType.buildRequest(trigger_id, values);
		} else {
			req = EventHandleServiceRequest.build(trigger_type, trigger_id, values);
		}
		ConnectorCallback.call(loginInfo, req);
	}

}
