package kd.isc.iscb.util.connector;

/**
 * What a save did to the master row.
 */
public enum SaveDataType {
	INSERT, UPDATE, DELETE, NOP, FAILED
}
