package kd.isc.iscb.util.connector.server;

import java.util.Map;

/**
 * Runs one command. Results go to returns; anything thrown becomes the command's result.
 */
public interface CommandExecutor {

	/**
	 * The "command" value this executor answers.
	 */
	String getCommand();

	void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns);
}
