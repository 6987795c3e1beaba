/*
 * Selects the listing style for FlowDebuggerResource: COMMAND_LINE lists one line per command via
 * CommandLineCollector, NODE_LINE one line per breakpoint-marked node via NodeLineCollector.
 */
package kd.isc.iscb.util.flow.trace;

import java.util.List;

import kd.isc.iscb.util.flow.core.Flow;

public enum LineCollector {

	COMMAND_LINE {
		@Override
		public List<Line> collectLines(Flow flow) {
			return CommandLineCollector.collectLines(flow);
		}
	},

	NODE_LINE {
		@Override
		public List<Line> collectLines(Flow flow) {
			return NodeLineCollector.collectLines(flow);
		}
	};

	public abstract List<Line> collectLines(Flow flow);

}
