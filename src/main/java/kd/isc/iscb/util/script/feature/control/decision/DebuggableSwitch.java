/*
 * Shared base for the switch evaluators. It holds the ordered key/value pairs behind a read-only
 * view and one DebugTrap tied to the switch's source line. Breakpoint requests go through that
 * trap first and then into every key or value that is itself Debuggable.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.script.feature.control.advanced.DebugTrap;
import kd.isc.iscb.util.script.feature.control.advanced.Debuggable;

abstract class DebuggableSwitch implements Debuggable {
	private final List<Pair<Object, Object>> items;
	private final DebugTrap trap;

	protected DebuggableSwitch(List<Pair<Object, Object>> items, int line) {
		this.trap = new DebugTrap(getClass().getSimpleName(), line);
		this.items = Collections.unmodifiableList(items);
	}

	/**
	 * Subclasses fetch the items through here on each evaluation, so the trap's get runs at this
	 * line before any key is evaluated. Its return value is not used.
	 */
	protected final List<Pair<Object, Object>> getItems(ScriptContext context) {
		trap.get(context);
		return items;
	}

	@Override
	public final boolean attachBreakpoint(int line) {
		if (trap.attachBreakpoint(line))
			return true;
		for (Pair<Object, Object> item : items) {
			Object k = item.getKey();
			if (k instanceof Debuggable) {
				if (((Debuggable) k).attachBreakpoint(line))
					return true;
			}
			Object v = item.getValue();
			if (v instanceof Debuggable) {
				if (((Debuggable) v).attachBreakpoint(line))
					return true;
			}
		}
		return false;
	}

	@Override
	public final void detachBreakpoint(int line) {
		trap.detachBreakpoint(line);
		for (Pair<Object, Object> item : items) {
			Object k = item.getKey();
			if (k instanceof Debuggable) {
				((Debuggable) k).detachBreakpoint(line);
			}
			Object v = item.getValue();
			if (v instanceof Debuggable) {
				((Debuggable) v).detachBreakpoint(line);
			}
		}
	}

	@Override
	public final void collectBreakpoints(Set<Integer> breakpoints) {
		trap.collectBreakpoints(breakpoints);
		for (Pair<Object, Object> item : items) {
			Object k = item.getKey();
			if (k instanceof Debuggable) {
				((Debuggable) k).collectBreakpoints(breakpoints);
			}
			Object v = item.getValue();
			if (v instanceof Debuggable) {
				((Debuggable) v).collectBreakpoints(breakpoints);
			}
		}
	}
}
