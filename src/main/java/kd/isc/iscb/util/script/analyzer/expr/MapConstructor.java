/*
 * Represents a map literal built from key/value pairs. Evaluation first passes its DebugTrap, then
 * fills a LinkedHashMap in source order. The breakpoint methods act on the trap first and then on
 * each Debuggable value.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.feature.control.advanced.DebugTrap;
import kd.isc.iscb.util.script.feature.control.advanced.Debuggable;

public final class MapConstructor implements Debuggable, Evaluator {
	private Object[][] entries;
	private DebugTrap trap;

	public MapConstructor(Object[][] entries, int line) {
		this.entries = entries;
		this.trap = new DebugTrap("{}", line);
	}

	public Map<Object, Object> eval(ScriptContext ctx) {
		trap.get(ctx);
		// An empty literal falls back to a capacity of 16. A later duplicate key replaces the
		// earlier value but keeps the earlier key's position.
		int initCapacity = entries.length == 0 ? 16 : entries.length;
		LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>(initCapacity);
		for (Object[] entry : entries) {
			Object key = getKey(ctx, entry);
			Object value = kd.isc.iscb.util.script.Util.eval(ctx, entry[1]);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * A bare identifier key is used as its name, so {a: 1} gets the string key "a" rather than the
	 * value of variable a; any other key is evaluated.
	 */
	public Object getKey(ScriptContext ctx, Object[] entry) {
		Object key = entry[0];
		if (key instanceof Identifier) {
			return ((Identifier) key).name();
		}
		return kd.isc.iscb.util.script.Util.eval(ctx, entry[0]);
	}

	public int size() {
		return entries.length;
	}

	public Object getKey(int index) {
		return entries[index][0];
	}

	public Object getValue(int index) {
		return entries[index][1];
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Object[] entry : entries) {
			Object key = entry[0];
			Object value = entry[1];
			// A length above 1 means an entry is already written, so separators appear only
			// between entries.
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(key).append(':').append(value);
		}
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Stops at the first trap or value that accepts the line; keys are never searched.
	 */
	public boolean attachBreakpoint(int line) {
		if (trap.attachBreakpoint(line)) {
			return true;
		}
		for (Object[] entry : entries) {
			Object value = entry[1];
			if (value instanceof Debuggable) {
				if (((Debuggable) value).attachBreakpoint(line)) {
					return true;
				}
			}
		}
		return false;
	}

	public void detachBreakpoint(int line) {
		trap.detachBreakpoint(line);
		for (Object[] entry : entries) {
			Object value = entry[1];
			if (value instanceof Debuggable) {
				((Debuggable) value).detachBreakpoint(line);
			}
		}
	}

	public void collectBreakpoints(Set<Integer> breakpoints) {
		trap.collectBreakpoints(breakpoints);
		for (Object[] entry : entries) {
			Object value = entry[1];
			if (value instanceof Debuggable)
				((Debuggable) value).collectBreakpoints(breakpoints);
		}
	}
}
