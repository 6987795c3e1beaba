package kd.isc.iscb.util.script.feature.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.script.core.Storer;

/**
 * Reads the result columns of one "@@var = field" target of a SELECT, and holds the variable they
 * are stored to.
 */
class ValueReader {

	private Storer storer;
	private int[] columns;
	private boolean isArray;

	ValueReader(Storer storer, List<Integer> columns, boolean isArray) {
		this.storer = storer;
		this.columns = new int[columns.size()];
		for (int i = 0; i < this.columns.length; i++) {
			this.columns[i] = columns.get(i);
		}
		this.isArray = isArray;
	}

	boolean isArray() {
		return isArray;
	}

	Storer getAssign() {
		return storer;
	}

	/**
	 * One column gives its value; several, as from "(a, b)", give a list of their values.
	 */
	Object read(ResultSet rs) throws SQLException {
		if (columns.length == 1) {
			return rs.getObject(columns[0]);
		}
		List<Object> values = new ArrayList<Object>(columns.length);
		for (int column : columns) {
			values.add(rs.getObject(column));
		}
		return values;
	}
}
