package kd.isc.iscb.util.connector.server.e;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.Returns;
import kd.isc.iscb.util.connector.server.SerializableResultManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;

/**
 * "save_partial_content": stores "content" as part number "index" of the content "$id" (a new one
 * when absent), with "has_more" telling whether parts follow, and gives {"$id": id}. get_result
 * with that id then reads the parts back in index order.
 */
public class SavePartialContent implements CommandExecutor {

	@Override
	public String getCommand() {
		return "save_partial_content";
	}

	@Override
	public void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns) {
		String id = D.s(params.get("$id"));
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			SerializableResultManager.saveTmpMainRecord(ctx, id);
		}
		byte[] content = Json.toString(params.get("content")).getBytes(D.UTF_8);
		SerializableResultManager.saveChunk(ctx, id, D.i(params.get("index")), content, D.x(params.get("has_more")));
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("$id", id);
		returns.setResult(result);
	}
}
