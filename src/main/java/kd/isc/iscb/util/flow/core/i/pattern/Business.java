package kd.isc.iscb.util.flow.core.i.pattern;

import kd.isc.iscb.util.flow.core.i.c.common.InvokeApplication;
import kd.isc.iscb.util.flow.core.i.c.common.Pause;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.plugin.Callback;

/**
 * Runs the node's application as its business; it excludes a sub-flow call. With a callback the
 * node then waits twice: for the callback to be prepared, and for the business to be completed.
 */
public class Business extends Pattern {
	public static final Pattern PATTERN = new Business();

	private Business() {
		super(500, "APP", "BIZ");
	}

	@Override
	public void apply(NodeImpl node) {
		node.getApplication().compile(node);
		node.insert(InvokeApplication.CMD);
		Callback callback = node.getCallback();
		if (callback != null) {
			callback.compile(node);
			node.insert(Pause.CMD_AFTER_APP_STARTED);
			node.insert(Pause.CMD_BEFORE_APP_COMPLETED);
		}
	}
}
