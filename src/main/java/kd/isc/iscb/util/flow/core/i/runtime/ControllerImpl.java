/*
 * Drives a runtime by popping queued executions and running each one's steps until a step stops
 * continuing, the instruction pointer goes negative or the trace asks to interrupt. Each step is
 * bracketed by the trace's begin and end calls. After the loop, endFlow always runs. Any error
 * recorded on the runtime is then popped and rethrown.
 */
package kd.isc.iscb.util.flow.core.i.runtime;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.flow.core.FlowTrace;

public final class ControllerImpl {
	public static void execute(RuntimeImpl runtime) {
		runtime.resetError();
		final FlowTrace profile = runtime.getFlowTrace();
		try {
			execute(runtime, profile);
			runtime.setStopped(true);
		} finally {
			runtime.setStopped(false);
			profile.endFlow();
		}
		checkError(runtime);
	}

	private static void checkError(RuntimeImpl runtime) {
		Throwable e = runtime.getError();
		if (e != null) {
			runtime.popError();
			throw D.e(e);
		}
	}

	private static void execute(RuntimeImpl runtime, final FlowTrace profile) {
		for (ExecutionImpl e = runtime.pop(); e != null; e = runtime.pop()) {
			// An interruption stops the loop; executions not yet popped are left on the runtime.
			boolean interupted = execute(runtime, profile, e);
			if (interupted) {
				runtime.setStopped(false);
				break;
			}
		}
	}

	private static boolean execute(RuntimeImpl runtime, final FlowTrace profile, ExecutionImpl e) {
		for (;;) {
			int ip = e.getIp();
			if (ip < 0) {// 小于0，说明前面已经完成相应和挂起动作（或产生了用户异常），不需要再次执行
				return false;
			}
			Throwable error = runtime.getError();
			profile.begin(e);
			boolean isContinue, interupted;
			isContinue = interupted = false;
			boolean success = false;
			try {
				isContinue = e.execute();
				// A step counts as successful only when the runtime's error reference is the same
				// object before and after it ran.
				success = (error == runtime.getError());// 执行时不产生错误
			} finally {
				// end runs in finally, so the trace sees every begun step, including one that
				// threw; success then stays false.
				interupted = profile.end(e, success);
			}
			if (!isContinue) {
				return false;
			}
			if (interupted) {
				return true;// 收到终止执行的动作
			}
		}
	}

}
