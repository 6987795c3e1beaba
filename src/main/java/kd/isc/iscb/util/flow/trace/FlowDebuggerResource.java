/*
 * Exposes a flow to the debugger as a numbered text listing and keeps its breakpoints. The listing
 * is built lazily by the chosen LineCollector; debugger line numbers are 1-based indexes into it.
 * Breakpoints are stored by executable and instruction pointer, so hasBreakpoint and getLine can
 * match a running Execution by its define and ip, while collectBreakpoints maps them back to line
 * numbers.
 */
package kd.isc.iscb.util.flow.trace;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.isc.iscb.util.debugger.DebuggableResource;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.i.model.AbstractExecutable;

public class FlowDebuggerResource implements DebuggableResource {

	private Flow flow;
	private LineCollector collector;

	public FlowDebuggerResource(Flow flow, LineCollector collector) {
		this.flow = flow;
		this.collector = collector;
	}

	@Override
	public String getResourceId() {
		return flow.getId();
	}

	@Override
	public void attachBreakpoints(Collection<Integer> lines) {
		for (int line : lines) {
			attachBreakpoint(line);
		}
	}

	///////////////////// collect flow lines ////////////////////

	private String uuid = UUID.randomUUID().toString();

	/**
	 * Built once by getLines and reused afterwards.
	 */
	private List<Line> lines;

	/**
	 * Executable to (instruction pointer to listing line); stays null until the first breakpoint
	 * is attached.
	 */
	private Map<AbstractExecutable, Map<Integer, Integer>> breakpoints;

	@Override
	public String getUUID() {
		return uuid;
	}

	@Override
	public String getLine(int line) {
		List<Line> lines = getLines();
		Line e = lines.get(line - 1);

		StringBuilder s = new StringBuilder();
		for (int i = 0; i < e.getTab(); i++) {
			s.append("  ");
		}
		s.append(e.getText());

		return s.toString();
	}

	private List<Line> getLines() {
		List<Line> lines = this.lines;
		if (lines == null) {
			lines = this.lines = collector.collectLines(flow);
		}
		return lines;
	}

	@Override
	public int getLineCount() {
		List<Line> lines = getLines();
		return lines.size();
	}

	/////////////// breakpoint related ///////////////////

	@Override
	public Set<Integer> collectBreakpoints() {
		// Gathers the line numbers of all attached breakpoints across executables; empty before
		// any attach.
		if (breakpoints == null) {
			return Collections.emptySet();
		}

		HashSet<Integer> breakpoints = new HashSet<Integer>();

		for (Map<Integer, Integer> s : this.breakpoints.values()) {
			breakpoints.addAll(s.values());
		}

		return breakpoints;
	}

	@Override
	public boolean attachBreakpoint(int line) {
		List<Line> lines = getLines();
		Line c = lines.get(line - 1);

		AbstractExecutable e = c.getExecutable();
		// Lines with no executable, such as headers and closing braces, cannot hold a breakpoint.
		if (e == null) {
			return false;
		}

		Map<AbstractExecutable, Map<Integer, Integer>> breakpoints = this.breakpoints;
		if (breakpoints == null) {
			breakpoints = this.breakpoints = new HashMap<AbstractExecutable, Map<Integer, Integer>>();
		}

		Map<Integer, Integer> s = breakpoints.get(e);
		if (s == null) {
			s = new HashMap<Integer, Integer>();
			breakpoints.put(e, s);
		}

		// Attaching again at the same executable and ip overwrites the stored line number.
		s.put(c.getIp(), line);

		return true;
	}

	@Override
	public void detachBreakpoint(int line) {
		Map<AbstractExecutable, Map<Integer, Integer>> breakpoints = this.breakpoints;
		if (breakpoints == null) {
			return;
		}

		List<Line> lines = getLines();
		Line c = lines.get(line - 1);

		Map<Integer, Integer> s = breakpoints.get(c.getExecutable());
		if (s != null) {
			// Removes by ip only; the executable's inner map is kept even when it becomes empty.
			s.remove(c.getIp());
		}
	}

	public boolean hasBreakpoint(Execution e) {
		Map<AbstractExecutable, Map<Integer, Integer>> breakpoints = this.breakpoints;
		if (breakpoints == null) {
			return false;
		}

		Map<Integer, Integer> s = breakpoints.get(e.getDefine());
		if (s == null) {
			return false;
		}

		// Matches on the execution's define and current ip, the same key pair each Line supplies.
		return s.containsKey(e.getIp());
	}

	public int getLine(Execution e) {
		// FlowDebuggerTrace calls this only after hasBreakpoint returned true, so breakpoints is
		// non-null there; 0 means no stored line.
		Map<Integer, Integer> lines = breakpoints.get(e.getDefine());
		if (lines == null) {
			return 0;
		}

		Integer line = lines.get(e.getIp());
		return line == null ? 0 : line;
	}

	public void attachBreakpoint(FlowRuntime runtime) {
		List<Line> lines = getLines();
		// When suspended, every listing line is offered a breakpoint; attachBreakpoint skips the
		// lines without an executable.
		if (runtime.isSuspended()) {
			int count = lines.size();
			for (int i = 1; i <= count; i++) {
				attachBreakpoint(i);
			}
			return;
		}

		Object define = runtime.getNext().getDefine();

		// Otherwise the first line whose executable is the next step's define is chosen, e.g. a
		// match on the third line gives 3; with no match, index ends at the line count.
		int index = 0;
		for (Line line : lines) {

			++index;

			if (line.getExecutable() == define) {
				break;
			}

		}

		attachBreakpoint(index);
	}
}
