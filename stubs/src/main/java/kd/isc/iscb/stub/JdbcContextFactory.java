// Stand-in, not part of the library: a deployer's ContextFactory and ConnectorContext over one JDBC database.
package kd.isc.iscb.stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.EventBindingUtil;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.ContextFactory;
import kd.isc.iscb.util.connector.server.SerializableResultManager;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

/**
 * Stand-in for the ContextFactory a deployer writes for the connector web app. Every command runs
 * against the one JDBC database that connector.ini names with JDBC_URL, JDBC_USER and JDBC_PASSWORD
 * (the local MariaDB here); a connection is opened per use and closed on dispose. init creates the
 * tables of asynchronous results and of the event queue when they are missing, with BLOB_TYPE and
 * CLOB_TYPE as the database's large-object column types. It adds no commands of its own.
 */
public class JdbcContextFactory implements ContextFactory {

	private ConnectorContext context;

	@Override
	public List<CommandExecutor> init(Map<String, String> config) {
		context = new JdbcContext(config.get("JDBC_URL"), config.get("JDBC_USER"), D.s(config.get("JDBC_PASSWORD"), ""));
		Connection cn = context.getConnection();
		try {
			if (!exists(cn, SerializableResultManager.T_ISCB_TMP_MAIN)) {
				SerializableResultManager.createTmpMainTable(cn);
			}
			if (!exists(cn, SerializableResultManager.T_ISCB_TMP_RETURNS)) {
				SerializableResultManager.createResultTable(cn, config.get("BLOB_TYPE"));
				DbUtil.executeUpdate(cn, "ALTER TABLE T_ISCB_TMP_RETURNS ADD fhasmore CHAR(1)");
			}
			if (!exists(cn, EventBindingUtil.EVENT_QUEUE_TABLE)) {
				EventBindingUtil.createEventQueueTable(cn, config.get("CLOB_TYPE"));
			}
		} finally {
			context.dispose(cn);
		}
		return Collections.emptyList();
	}

	private static boolean exists(Connection cn, String table) {
		try {
			DbUtil.executeScalar(cn, "SELECT COUNT(*) FROM " + table + " WHERE 1=0");
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public ConnectorContext parseURL(String requestURL, String queryString, Map<String, Object> params) {
		return context;
	}

	private static class JdbcContext implements ConnectorContext {

		private final String url;
		private final String user;
		private final String password;

		JdbcContext(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}

		@Override
		public Connection getConnection() {
			try {
				return DriverManager.getConnection(url, user, password);
			} catch (SQLException e) {
				throw D.e(e);
			}
		}

		@Override
		public void dispose(Connection cn) {
			DbUtil.close(cn);
		}

		@Override
		public void logger(String msg, Throwable e) {
			LoggerFactory.REF.get().getLogger(JdbcContextFactory.class).error(msg, e);
		}
	}
}
