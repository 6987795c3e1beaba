package kd.isc.iscb.util.script.data;

import kd.isc.iscb.util.script.context.Context;

/**
 * A record of named fields that can be read and written (s.a = 1); other names are not taken.
 */
public class Struct implements Context {

	private final Schema schema;
	private final Object[] values;

	/**
	 * values must have schema.size() entries.
	 */
	public Struct(Schema schema, Object[] values) {
		this.schema = schema;
		this.values = values;
	}

	@Override
	public Object get(String property) {
		int i = schema.indexOf(property);
		return i < 0 ? null : values[i];
	}

	@Override
	public boolean set(String property, Object value) {
		int i = schema.indexOf(property);
		if (i < 0) {
			return false;
		}
		values[i] = value;
		return true;
	}

	@Override
	public boolean contains(String property) {
		return schema.indexOf(property) >= 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(schema.getField(i)).append('=').append(values[i]);
		}
		return sb.append('}').toString();
	}
}
