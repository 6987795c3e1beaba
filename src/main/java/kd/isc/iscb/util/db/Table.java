package kd.isc.iscb.util.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.StringUtil;

/**
 * A table's name and columns in column order. Names are quoted with the database's quote char, and
 * field lookups ignore case.
 */
public class Table {

	private final String name;
	private final String quotedName;
	private final List<Column> fields;
	private final Map<String, Column> index;
	private final List<Column> primaryKeys;

	public Table(String name, char quotChar, List<Column> fields, List<String> primaryKeys) {
		this.name = name;
		this.quotedName = quotChar + name + quotChar;
		this.fields = new ArrayList<Column>(fields);
		this.index = new HashMap<String, Column>(fields.size() * 2);
		for (Column c : fields) {
			index.put(StringUtil.toLowerCase(c.getName()), c);
		}
		List<Column> pks = new ArrayList<Column>(primaryKeys.size());
		for (String pk : primaryKeys) {
			pks.add(getField(pk));
		}
		for (Column c : fields) {
			c.init(quotChar, pks.contains(c));
		}
		this.primaryKeys = Collections.unmodifiableList(pks);
	}

	public String getName() {
		return name;
	}

	public String getQuotedName() {
		return quotedName;
	}

	/**
	 * The primary key column, or null when the table has none or a composite one.
	 */
	public Column getPrimaryKey() {
		return primaryKeys.size() == 1 ? primaryKeys.get(0) : null;
	}

	public String getPrimaryKeyName() {
		Column pk = getPrimaryKey();
		return pk == null ? null : pk.getName();
	}

	public List<Column> getPrimaryKeys() {
		return primaryKeys;
	}

	public Column getField(String name) {
		Column c = findField(name);
		if (c == null) {
			throw new IscBizException(String.format(ResManager.loadKDString("数据表%1$s中不存在字段%2$s！", "Table_0", "isc-iscb-util"),
					this.name, name));
		}
		return c;
	}

	public Column getField(int i) {
		return fields.get(i);
	}

	public int getFieldCount() {
		return fields.size();
	}

	/**
	 * Null when the table has no such column.
	 */
	public Column findField(String name) {
		return index.get(StringUtil.toLowerCase(name));
	}

	public boolean hasField(String name) {
		return findField(name) != null;
	}
}
