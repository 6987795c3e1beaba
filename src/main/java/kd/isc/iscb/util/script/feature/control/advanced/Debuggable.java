package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.Set;

/**
 * A node that can hold line breakpoints, itself or in its children.
 */
public interface Debuggable {

	/**
	 * @return true once some node takes the line
	 */
	boolean attachBreakpoint(int line);

	void detachBreakpoint(int line);

	/**
	 * Adds the lines of the enabled breakpoints.
	 */
	void collectBreakpoints(Set<Integer> breakpoints);
}
