/*
 * Measures flow execution time in nanoseconds and reports it through the logger held by
 * ProfileLogger.REF. The constructor logs the flow's start and records the flow start time. begin
 * captures the command about to run and when it started, and end logs that step's elapsed time
 * with its success flag. endFlow logs the total time since construction.
 */
package kd.isc.iscb.util.flow.core.i.profile;

import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.FlowTrace;
import kd.isc.iscb.util.flow.core.ProfileLogger;
import kd.isc.iscb.util.flow.core.i.c.Command;

public final class Performance implements FlowTrace {

	public Performance(FlowRuntime runtime) {
		this.runtime = runtime;
		beginTime = System.nanoTime();
		ProfileLogger.REF.get().logBegin(runtime);
	}

	private Command current;
	/**
	 * begin and end share current and startTime, so the calls must alternate; a second begin
	 * before end overwrites them.
	 */
	private long startTime;
	private long beginTime;
	private FlowRuntime runtime;

	@Override
	public void begin(Execution e) {
		this.current = e.current();
		this.startTime = System.nanoTime();
	}

	@Override
	public boolean end(Execution e, boolean success) {
		long endTime = System.nanoTime();
		// Elapsed nanoseconds are divided by 1000 with integer truncation, so a step of 2,500 ns
		// is reported as 2us.
		String message = e + ": \t" + current + ", " + (endTime - startTime) / 1000 + "us.";
		ProfileLogger.REF.get().logExecute(e, message, success);
		return false;
	}

	@Override
	public void endFlow() {
		long now = System.nanoTime();
		String message = new StringBuilder("total: ")//
				.append((now - beginTime) / 1000)//
				.append(' ')//
				.append("us.")//
				.toString();
		ProfileLogger.REF.get().logEnd(runtime, message);

	}
}
