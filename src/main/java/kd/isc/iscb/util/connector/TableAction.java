package kd.isc.iscb.util.connector;

import java.util.Locale;

/**
 * What TableUtil.doAction may do to a row: insert it when missing, update it when found, save
 * (either of the two) or delete it.
 */
public enum TableAction {
	_INSERT, _UPDATE, _SAVE, _DELETE;

	/**
	 * Takes the name without the leading underscore, in any case ("save", "DELETE"). Null for any
	 * other name.
	 */
	public static TableAction find(String name) {
		if (name == null) {
			return null;
		}
		String key = '_' + name.toUpperCase(Locale.ENGLISH);
		for (TableAction action : values()) {
			if (action.name().equals(key)) {
				return action;
			}
		}
		return null;
	}
}
