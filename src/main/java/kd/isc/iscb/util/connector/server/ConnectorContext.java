package kd.isc.iscb.util.connector.server;

import java.sql.Connection;

/**
 * What a command runs against: the connector's own database and the store of asynchronous
 * results. The deployer's ContextFactory supplies it; the store may be left to the defaults.
 */
public interface ConnectorContext {

	Connection getConnection();

	/**
	 * Gives back a connection from getConnection; null is accepted and ignored.
	 */
	void dispose(Connection cn);

	/**
	 * Results past the first are kept in the tables of SerializableResultManager, in the
	 * database of getConnection.
	 */
	default Returns createReturns(String command) {
		return new SerializableReturns(this);
	}

	/**
	 * The next result of the call, or null while it is still pending.
	 */
	default Object getResult(String id) {
		return SerializableResultManager.getResult(this, id);
	}

	default void removeResult(String id) {
		SerializableResultManager.removeChunks(this, id);
	}

	void logger(String msg, Throwable e);

	/**
	 * What a hub may do to a piece of metadata. A permit string names the operations it allows.
	 */
	enum Operation {
		QUERY, INSERT, UPDATE, DELETE
	}
}
