/*
 * Routes a connector request map to an executor chosen by its "command" entry. The commands
 * get_result, remove_result and net_speed_test, and test when no executor claims it, are answered
 * directly. Names starting with "$" run on the calling thread and all others go to
 * Util.asyncExecTask. Either way a Returns from the context collects the outcome, and when nothing
 * is there yet the caller gets the id and a keep-waiting flag so it can poll later with
 * get_result. Executors sit in one static map filled by the static block and by addExecutor.
 */
package kd.isc.iscb.util.connector.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.connector.server.e.ExecuteBatch;
import kd.isc.iscb.util.connector.server.e.ExecuteClassify;
import kd.isc.iscb.util.connector.server.e.ExecuteQuery;
import kd.isc.iscb.util.connector.server.e.ExecuteUpdate;
import kd.isc.iscb.util.connector.server.e.GetIndexInfo;
import kd.isc.iscb.util.connector.server.e.GetMetaList;
import kd.isc.iscb.util.connector.server.e.GetTable;
import kd.isc.iscb.util.connector.server.e.GetTableInfo;
import kd.isc.iscb.util.connector.server.e.GetTables;
import kd.isc.iscb.util.connector.server.e.RemoveLog;
import kd.isc.iscb.util.connector.server.e.SavePartialContent;
import kd.isc.iscb.util.data.ReadLockFreeMap;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Logger;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

public class CommandDispatcher
{
	/**
	 * Set only while a task runs and removed in its finally block, so pooled threads don't carry
	 * the flag into later work.
	 */
	private static final ThreadLocal<Boolean> is_running = new ThreadLocal<>();

	public static boolean isRunning()
	{
		return D.x(is_running.get());
	}

	public static void setRunning(boolean running)
	{
		is_running.set(running);
	}

	public static Object execute(final ConnectorContext ctx, final Map<String, Object> params)
	{
		String command = D.s(params.get("command"));
		if ("get_result".equals(command))
		{
			return getResult(ctx, params);
		}
		if ("remove_result".equals(command))
		{
			return removeResult(ctx, params);
		}
		if ("net_speed_test".equals(command))
		{
			return newEmptyString();
		}
		// Answers true only while no executor is registered as "test"; a registered one takes the
		// normal asynchronous path.
		if ("test".equals(command) && !executors.containsKey("test"))
		{
			return Boolean.TRUE;
		}
		// 以 "$" 开头的命令同步执行
		if (command.startsWith("$"))
		{
			return syncExecute(ctx, command, params);
		}
		else
		{
			return asyncExecute(ctx, command, params);
		}
	}

	/**
	 * Builds 512 * 1024 = 524,288 copies of 'O', giving net_speed_test a fixed, large response
	 * body.
	 */
	private static String newEmptyString()
	{
		char[] chars = new char[512 * 1024];
		Arrays.fill(chars, 'O');
		return new String(chars);
	}

	private static Object removeResult(final ConnectorContext ctx, final Map<String, Object> params)
	{
		String id = D.s(params.get("$id"));
		ctx.removeResult(id);
		return Boolean.TRUE;
	}

	private static Object getResult(ConnectorContext ctx, Map<String, Object> params)
	{
		String id = D.s(params.get("$id"));
		Object result = ctx.getResult(id);
		return handleResult(id, result);
	}

	private static Object asyncExecute(ConnectorContext ctx, String command, Map<String, Object> params)
	{
		// The Returns is created first so its id can be returned even when the task hasn't
		// finished by the time getResult is read.
		Returns returns = ctx.createReturns(command);
		final Runnable r = createTask(ctx, params, returns);
		Util.asyncExecTask(r);
		// Reads whatever is there now; a null here becomes a keep-waiting reply in handleResult.
		Object result = returns.getResult();
		return handleResult(returns.getId(), result);
	}

	private static Object syncExecute(ConnectorContext ctx, String command, Map<String, Object> params)
	{
		Returns returns = ctx.createReturns(command);
		// Runs on this thread; createTask stores a thrown failure in returns, so a null result
		// means the executor stored nothing at all.
		createTask(ctx, params, returns).run();
		Object result = returns.getResult();
		if (result != null)
		{
			return handleResult(returns.getId(), result);
		}
		else
		{
			throw new IscBizException(
					String.format(ResManager.loadKDString("命令（%s）同步执行，但未返回结果。", "CommandDispatcher_3", "isc-iscb-util"), command));
		}
	}

	/**
	 * Non-null results pass through unchanged, including a Throwable stored by a failed task.
	 * Example: id "42" with no result yields {"$id":"42","$keep-waiting":true}.
	 */
	private static Object handleResult(String id, Object result)
	{
		if (result != null)
			return result;
		Map<String, Object> map = new HashMap<>();
		map.put("$id", id);
		map.put("$keep-waiting", Boolean.TRUE);
		return map;
	}

	private static Runnable createTask(final ConnectorContext ctx, final Map<String, Object> params,
			final Returns returns)
	{
		return new Runnable()
		{
			public void run()
			{
				try
				{
					// Set before dispatch so executor code can ask isRunning.
					is_running.set(Boolean.TRUE);
					execute(ctx, params, returns);
				}
				catch (Throwable e)
				{
					try
					{
						// The failure becomes the result, so a poller receives it instead of
						// another keep-waiting reply.
						returns.setResult(e);
					}
					catch (Throwable ex)
					{
						// If even storing the failure fails, logging is all that is left.
						logger.error("kd.isc.iscb.util.connector.server.Returns.setResult(Throwable)", ex);
					}
				}
				finally
				{
					is_running.remove();
				}
			}
		};
	}

	public static void setLogger(Logger logger)
	{
		CommandDispatcher.logger = logger;
	}

	// until a host sets its own, failures go to the library's log
	private static Logger logger = (message, cause) -> LoggerFactory.REF.get().getLogger(CommandDispatcher.class)
			.error(message, cause);

	/**
	 * Uses the same "command" entry as the public execute; an unknown name throws, and the task
	 * wrapper stores that as the result.
	 */
	private static void execute(ConnectorContext ctx, Map<String, Object> params, Returns returns)
	{
		String command = D.s(params.get("command"));
		CommandExecutor e = executors.get(command);
		if (e != null)
		{
			e.exec(ctx, params, returns);
		}
		else
		{
			throw new UnsupportedOperationException(
					String.format(ResManager.loadKDString("命令（%s）未实现！", "CommandDispatcher_4", "isc-iscb-util"), command));
		}
	}

	/**
	 * Shared by all threads: read on every task, written by the static block, addExecutor and
	 * ConnectionProxy reloads.
	 */
	private static final Map<String, CommandExecutor> executors = new ReadLockFreeMap<String, CommandExecutor>();

	/**
	 * Executors from a context factory are added later and replace any of these with the same
	 * command name.
	 */
	static
	{
		addExecutor(new ExecuteBatch()); // 批量
		addExecutor(new ExecuteClassify());
		addExecutor(new ExecuteQuery());
		addExecutor(new ExecuteUpdate());
		addExecutor(new GetTable());
		addExecutor(new GetTables());
		addExecutor(new GetTableInfo());
		addExecutor(new GetMetaList());
		addExecutor(new GetIndexInfo());
		addExecutor(new SavePartialContent());
		addExecutor(new RemoveLog());
	}

	public static void addExecutor(CommandExecutor e)
	{
		// Keyed by getCommand(); a later executor with the same name replaces the earlier one.
		executors.put(e.getCommand(), e);
	}

	public static CommandExecutor getExecutor(String command)
	{
		return executors.get(command);
	}
	
	private void clearExecutors()
	{
		executors.clear();
	}

}
