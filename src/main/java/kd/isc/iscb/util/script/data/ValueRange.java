/*
 * Holds two comparable bounds exactly as given, with no ordering or check, and prints them as
 * "start .. end".
 */
package kd.isc.iscb.util.script.data;

/**
 * A range of non-numeric bounds, such as "a" .. "m".
 */
@SuppressWarnings("rawtypes")
public class ValueRange<T extends Comparable> implements Range {

	private final T start;
	private final T end;

	public ValueRange(T start, T end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public Object getLBound() {
		return start;
	}

	@Override
	public Object getUBound() {
		return end;
	}

	@Override
	public String toString() {
		// For example, the bounds "a" and "m" print as a .. m.
		return start + " .. " + end;
	}
}
