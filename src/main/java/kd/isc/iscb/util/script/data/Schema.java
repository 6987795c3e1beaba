package kd.isc.iscb.util.script.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The field names of a tuple or struct type, each with its position.
 */
public final class Schema {

	private final String[] fields;
	private final Map<String, Integer> indexes;

	public Schema(String[] fields) {
		this.fields = fields;
		this.indexes = new HashMap<String, Integer>(fields.length * 2);
		for (int i = 0; i < fields.length; i++) {
			indexes.put(fields[i], i);
		}
	}

	public int size() {
		return fields.length;
	}

	/**
	 * -1 for a name that is not a field.
	 */
	public int indexOf(String field) {
		Integer i = indexes.get(field);
		return i == null ? -1 : i.intValue();
	}

	public String getField(int index) {
		return fields[index];
	}
}
