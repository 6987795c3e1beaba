package kd.isc.iscb.util.script.data;

import kd.isc.iscb.util.script.context.Context;

/**
 * An immutable row of values, read by position (t[0]) or by field name (t.x).
 */
public class Tuple implements Context {

	private final Schema schema;
	private final Object[] values;

	/**
	 * values must have schema.size() entries.
	 */
	public Tuple(Schema schema, Object[] values) {
		this.schema = schema;
		this.values = values;
	}

	/**
	 * Out of range gives null.
	 */
	public Object get(int index) {
		return index >= 0 && index < values.length ? values[index] : null;
	}

	@Override
	public Object get(String property) {
		return get(schema.indexOf(property));
	}

	/**
	 * A tuple is not changed, so this always returns false.
	 */
	@Override
	public boolean set(String property, Object value) {
		return false;
	}

	@Override
	public boolean contains(String property) {
		return schema.indexOf(property) >= 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(values[i]);
		}
		return sb.append(')').toString();
	}
}
