/*
 * Three permission modes; getType returns the mode whose name matches exactly and
 * case-sensitively, or null.
 */
package kd.isc.iscb.util.connector;

public enum PermissionMode {
	PUBLIC, WHITE_LIST, DENY_ALL;

	public static PermissionMode getType(String name) {
		for (PermissionMode mode : PermissionMode.values()) {
			if (mode.name().equals(name)) {
				return mode;
			}
		}
		return null;
	}
}
