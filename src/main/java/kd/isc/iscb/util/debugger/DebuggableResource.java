/*
 * Script source a debugger can read line by line, with breakpoints attached and detached by line
 * number.
 */
package kd.isc.iscb.util.debugger;

import java.util.Collection;
import java.util.Set;

public interface DebuggableResource {

	String getResourceId();

	boolean attachBreakpoint(int line);

	void detachBreakpoint(int line);

	void attachBreakpoints(Collection<Integer> lines);

	// 收集断点
	Set<Integer> collectBreakpoints();

	String getUUID();

	String getLine(int lineNumber);

	int getLineCount();

}
