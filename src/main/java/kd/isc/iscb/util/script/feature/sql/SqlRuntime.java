package kd.isc.iscb.util.script.feature.sql;

import java.sql.Connection;

/**
 * The connection a script's SELECT runs against when it names none, kept per thread by whoever
 * runs the script.
 */
public final class SqlRuntime {

	private static final ThreadLocal<Connection> CURRENT = new ThreadLocal<Connection>();

	private SqlRuntime() {
	}

	/**
	 * @return the connection set on this thread, or null
	 */
	public static Connection getCurrent() {
		return CURRENT.get();
	}

	/**
	 * @param cn the connection for this thread; null clears it
	 */
	public static void setCurrent(Connection cn) {
		if (cn == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(cn);
		}
	}
}
