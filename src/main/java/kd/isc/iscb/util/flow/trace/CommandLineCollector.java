/*
 * Turns a flow into an indented text listing for the debugger. Each flow prints as a titled block
 * holding its root node, and each node as a block with one line per command, then the listings of
 * the subflows it calls, then its child nodes in the order the graph's wfsVisit gives. Only
 * command lines carry the node and command index, so they are the only lines that can take a
 * breakpoint.
 */
package kd.isc.iscb.util.flow.trace;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.composite.CallSubFlow;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;

public class CommandLineCollector {

	public static List<Line> collectLines(Flow flow) {
		List<Line> lines = new ArrayList<Line>();
		collectLines(flow, 0, lines);
		return lines;
	}

	private static void collectLines(Flow flow, int tab, List<Line> lines) {
		lines.add(new Line(flow.getTitle() + " {", tab));
		collectLines((NodeImpl) flow.getRoot(), tab + 1, lines);
		lines.add(new Line("}", tab));
	}

	private static void collectLines(NodeImpl node, int tab, List<Line> lines) {
		lines.add(new Line(node + "::" + node.getId() + " {", tab));
		// Commands sit two levels below the node header while subflows and children sit one level
		// below, e.g. a node at tab 1 puts commands at 3 and nested blocks at 2.
		collectCommandLines(node, tab + 2, lines);
		collectSubFlowLines(node, tab + 1, lines);
		collectChildrenLines(node, tab + 1, lines);
		lines.add(new Line("}", tab));
	}

	private static void collectCommandLines(NodeImpl node, int tab, List<Line> lines) {
		for (int i = 0, count = node.getCommandCount(); i < count; i++) {
			Command cmd = node.getCommand(i);
			lines.add(new Line(cmd + ";", node, i, tab));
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
				// If loading the subflow throws, that subflow is left out and collection goes on.
				try {
					Flow flow = ((CallSubFlow) cmd).getLoader().getFlow(null);
					collectLines(flow, tab, lines);
				} catch (Exception e) {
				}
			}
		}
	}

}
