package kd.isc.iscb.util.connector.server;

import java.util.List;
import java.util.Map;

/**
 * The deployer's part of the connector, named by CONTEXT_FACTORY in WEB-INF/connector.ini and made
 * through its public no-arg constructor.
 */
public interface ContextFactory {

	/**
	 * Gets connector.ini without IERP_SERVER_URL and CONTEXT_FACTORY, and returns the deployer's own
	 * executors (none is an empty list). Called again on every reload.
	 */
	List<CommandExecutor> init(Map<String, String> config);

	/**
	 * The context a posted command runs in.
	 */
	ConnectorContext parseURL(String requestURL, String queryString, Map<String, Object> params);
}
