/*
 * Builds a compact debugger listing with at most one line per node. A node with no parent yields a
 * flow-title header that is itself breakpointable at command 0; any other node gets a line only if
 * it holds a DebuggerBreakpoint command, followed by the listings of the subflows it calls and
 * then its child nodes in wfsVisit order.
 */
package kd.isc.iscb.util.flow.trace;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.DebuggerBreakpoint;
import kd.isc.iscb.util.flow.core.i.c.composite.CallSubFlow;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;

public class NodeLineCollector {

	public static List<Line> collectLines(Flow flow) {
		List<Line> lines = new ArrayList<Line>();
		collectLines((NodeImpl) flow.getRoot(), 0, lines);
		return lines;
	}

	private static void collectLines(NodeImpl node, int tab, List<Line> lines) {
		// A parentless node is treated as a flow root: it gets the header and closing brace, and
		// its own commands are not listed.
		if (node.getParent() == null) {
			lines.add(new Line(node.getFlow().getTitle() + " {", node, 0, tab));
			collectChildrenLines(node, tab + 1, lines);
			lines.add(new Line("}", tab));
		} else {
			collectCommandLines(node, tab, lines);
			// Subflows and children are indented one level below this node's line.
			collectSubFlowLines(node, tab + 1, lines);
			collectChildrenLines(node, tab + 1, lines);
		}
	}

	private static void collectCommandLines(NodeImpl node, int tab, List<Line> lines) {
		for (int i = 0, count = node.getCommandCount(); i < count; i++) {
			Command cmd = node.getCommand(i);

			// Only the first DebuggerBreakpoint makes a line, pointing at its command index, e.g.
			// breakpoint commands at 2 and 5 give one line with ip 2.
			if (cmd instanceof DebuggerBreakpoint) {
				String text = node.getTitle() + "@" + node.getId() + ";";
				lines.add(new Line(text, node, i, tab));
				break;
			}
		}
	}

	private static void collectChildrenLines(NodeImpl node, int tab, List<Line> lines) {
		for (String id : node.getGraph().wfsVisit()) {
			NodeImpl child = node.getFlow().getNode(id);
			collectLines(child, tab, lines);
		}
	}

	private static void collectSubFlowLines(NodeImpl node, int tab, List<Line> lines) {
		for (int i = 0, count = node.getCommandCount(); i < count; i++) {
			Command cmd = node.getCommand(i);
			if (cmd instanceof CallSubFlow) {
				Flow flow = ((CallSubFlow) cmd).getLoader().getFlow(null);
				// A null flow is skipped; exceptions from loading are not caught here and reach
				// the caller.
				if (flow != null) {
					collectLines((NodeImpl) flow.getRoot(), tab, lines);
				}
			}
		}
	}

}
