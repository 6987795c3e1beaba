package kd.isc.iscb.util.connector.server;

import java.sql.Connection;

/**
 * What a command runs against: the connector's own database and the store of asynchronous
 * results. The deployer's ContextFactory supplies it.
 */
public interface ConnectorContext {

	Connection getConnection();

	/**
	 * Gives back a connection from getConnection; null is accepted and ignored.
	 */
	void dispose(Connection cn);

	Returns createReturns(String command);

	/**
	 * The next result of the call, or null while it is still pending.
	 */
	Object getResult(String id);

	void removeResult(String id);

	void logger(String msg, Throwable e);

	/**
	 * What a hub may do to a piece of metadata. A permit string names the operations it allows.
	 */
	enum Operation {
		QUERY, INSERT, UPDATE, DELETE
	}
}
