/*
 * One row of a debugger flow listing: display text, indent depth and, for rows that can take a
 * breakpoint, the executable and command index they stand for.
 */
package kd.isc.iscb.util.flow.trace;

import kd.isc.iscb.util.flow.core.i.model.AbstractExecutable;

public final class Line {

	private String text;

	/**
	 * Null for rows built with the two-argument constructor, which are not breakpointable; ip is
	 * then 0.
	 */
	private AbstractExecutable executable;
	private int ip;

	/**
	 * Indent depth; FlowDebuggerResource renders each level as two spaces.
	 */
	private int tab;

	private boolean is_breakpoint = false;

	public Line(String text, int tab) {
		this.text = text;
		this.tab = tab;
	}

	public Line(String text, AbstractExecutable executable, int ip, int tab) {
		this.text = text;
		this.executable = executable;
		this.ip = ip;
		this.tab = tab;
	}

	public AbstractExecutable getExecutable() {
		return executable;
	}

	public int getIp() {
		return ip;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}

	public int getTab() {
		return tab;
	}

	public boolean isBreakpoint() {
		return is_breakpoint;
	}

	public void setBreakpoint(boolean flag) {
		is_breakpoint = flag;
	}

}
