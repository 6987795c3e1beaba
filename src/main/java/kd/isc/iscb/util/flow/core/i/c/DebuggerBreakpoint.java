package kd.isc.iscb.util.flow.core.i.c;

/**
 * Marks the command that stands for its node on a debugger line.
 */
public interface DebuggerBreakpoint {
}
