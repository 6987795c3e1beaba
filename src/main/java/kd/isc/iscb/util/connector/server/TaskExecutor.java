package kd.isc.iscb.util.connector.server;

/**
 * Where asynchronous commands run.
 */
public interface TaskExecutor {

	void execute(Runnable task);
}
