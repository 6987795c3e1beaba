/*
 * Tests how a flow run is driven and observed. The cases cover async nodes waiting for a signal,
 * prepare and inject, failed businesses that suspend the run until it is resumed, ignored or
 * completed, the run states, error transitions, synchronizers, listeners, and profile logging and
 * tracing. Runs are built with the chain, flow and node helpers from FlowRunTest. Failing throws a
 * set number of times, and Recorder writes each life-cycle call to a list whose order the
 * synchronizer test checks.
 */
package kd.isc.iscb.util.flow.core;

import static kd.isc.iscb.util.flow.core.FlowRunTest.chain;
import static kd.isc.iscb.util.flow.core.FlowRunTest.executionOf;
import static kd.isc.iscb.util.flow.core.FlowRunTest.flow;
import static kd.isc.iscb.util.flow.core.FlowRunTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.FlowRuntime.State;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.plugin.Application;
import kd.isc.iscb.util.flow.core.plugin.FlowExecutionSync;
import kd.isc.iscb.util.flow.core.plugin.NodeExecutionSync;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCondition;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptListener;

public class FlowControlTest {

	/**
	 * Fails as many times as asked, then adds 1 to b.
	 */
	private static class Failing implements Application {
		/**
		 * Failures still to throw, decremented on each invoke.
		 */
		private int failures;
		/**
		 * The same instance is thrown each time, so tests can check it with assertSame.
		 */
		private RuntimeException error = new IllegalStateException("down");

		Failing(int failures) {
			this.failures = failures;
		}

		@Override
		public void compile(VariableScope scope) {
		}

		@Override
		public void invoke(Execution e) {
			// Post-decrement: with failures = 1, the first call sees 1 and throws, and the second
			// sees 0 and sets b.
			if (failures-- > 0) {
				throw error;
			}
			e.set("b", 1);
		}
	}

	/**
	 * Records each sync callback as event:define id, so the order of calls can be asserted; fail
	 * also records the $error value.
	 */
	private static class Recorder implements FlowExecutionSync, NodeExecutionSync {
		private List<String> calls = new ArrayList<String>();

		private void add(String call, Execution e) {
			calls.add(call + ":" + e.getDefine().getId());
		}

		@Override
		public String newId(ProcessElement define, FlowRuntime runtime) {
			// Returns null for a define without a parent, and otherwise N- plus its id, so n1 runs
			// as N-n1.
			return ((Node) define).getParent() == null ? null : "N-" + define.getId();
		}

		@Override
		public void begin(Execution e) {
			add("begin", e);
		}

		@Override
		public void complete(Execution e) {
			add("complete", e);
		}

		@Override
		public void fail(Execution e) {
			add("fail", e);
			// String.valueOf gives the error's toString, such as java.lang.IllegalStateException:
			// down.
			calls.add(String.valueOf(e.get("$error")));
		}

		@Override
		public void terminate(Execution e) {
			add("terminate", e);
		}

		@Override
		public void suspend(Execution e) {
			add("suspend", e);
		}

		@Override
		public void resume(Execution e) {
			add("resume", e);
		}

		@Override
		public void started(Execution e) {
			add("started", e);
		}

		@Override
		public void ready(Execution e) {
			add("ready", e);
		}

		@Override
		public void leapOver(Execution e) {
			add("leapOver", e);
		}

		@Override
		public void reenter(Execution e) {
			add("reenter", e);
		}
	}

	@Test
	public void asyncNodeWaitsUntilSignalled() {
		// With callback condition true, n2 waits after execute and there is no output until it is
		// signalled.
		FlowRuntime r = chain("true").newInstance("r1");
		r.execute(1);
		assertEquals(State.Waiting, r.getState());
		assertNull(r.getOutput());
		Execution e = r.getExecution(executionOf(r, "n2"));
		assertTrue(e.isHalted());
		assertTrue(e.isAppStarted());
		r.signal(e.getId());
		assertEquals(Arrays.asList(7), r.getOutput());
	}

	@Test
	public void preparedAndInjectedParametersMoveTheNodeOn() {
		// b is 4 when n2 is reached. Prepare with 10 makes it 14, inject with 0 returns false and
		// leaves the run waiting, and inject with 1 makes it 15. The rest of the chain then adds
		// 3, giving 18.
		FlowRuntime r = chain("b = b + @{params}; @{params} > 0").newInstance("r1");
		r.execute(1);
		String id = executionOf(r, "n2");
		assertTrue(r.prepare(id, 10));
		Execution e = r.getExecution(id);
		assertEquals(14, e.get("b"));
		assertFalse(e.isBeforePartiallyCompleted());
		try {
			// Once the node is prepared, appFailed is refused with UnsupportedOperationException.
			e.appFailed(new IllegalStateException());
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		assertFalse(r.inject(id, 0));
		assertEquals(State.Waiting, r.getState());
		assertTrue(r.inject(id, 1));
		assertEquals(Arrays.asList(18), r.getOutput());
	}

	@Test
	public void failedAsyncNodeIsIgnoredOrCompleted() {
		for (boolean ignore : new boolean[] { true, false }) {
			FlowRuntime r = chain("true").newInstance("r1");
			r.execute(1);
			Execution e = r.getExecution(executionOf(r, "n2"));
			try {
				// completeBiz before any failure is refused.
				e.completeBiz();
				fail();
			} catch (IscBizException expected) {
			}
			RuntimeException error = new IllegalStateException("down");
			e.appFailed(error);
			try {
				// resume rethrows the very error given to appFailed and leaves the run Suspended.
				r.resume();
				fail();
			} catch (IllegalStateException thrown) {
				assertSame(error, thrown);
			}
			assertEquals(State.Suspended, r.getState());
			if (ignore) {
				// ignoreBiz lets resume move past n2 without a signal.
				e.ignoreBiz();
				r.resume();
			} else {
				// The business counts as done, so the node waits for its callback again.
				e.completeBiz();
				r.resume();
				assertEquals(State.Waiting, r.getState());
				// b is 4 at n2, and the remaining nodes bring the output to 7.
				assertEquals(4, e.get("b"));
				r.signal(e.getId());
			}
			assertEquals(Arrays.asList(7), r.getOutput());
		}
	}

	@Test
	public void suspendResumeTerminateAndFailedGiveTheirStates() {
		FlowImpl f = chain("true");
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		r.suspend();
		assertEquals(State.Suspended, r.getState());
		try {
			// Suspending an already suspended run throws.
			r.suspend();
			fail();
		} catch (IscBizException e) {
			assertEquals("流程已挂起！", e.getMessage());
		}
		r.resume();
		assertEquals(State.Waiting, r.getState());
		r.signal(executionOf(r, "n2"));
		assertEquals(State.Closed, r.getState());
		try {
			r.suspend();
			fail();
		} catch (IscBizException e) {
			assertEquals("流程已关闭，禁止挂起！", e.getMessage());
		}

		r = f.newInstance("r2");
		r.execute(1);
		// terminate ends the run and leaves its queue empty.
		r.terminate();
		assertEquals(State.Terminated, r.getState());
		assertTrue(r.queueIsEmpty());

		r = f.newInstance("r3");
		r.execute(1);
		// failed() leaves the run Suspended, as a thrown application error does.
		r.failed();
		assertEquals(State.Suspended, r.getState());
	}

	@Test
	public void applicationErrorFailsTheRunAndResumeRetries() {
		FlowImpl f = flow();
		Failing app = new Failing(1);
		node(f, null, "n1", null).biz(app);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		try {
			// Failing(1) throws on its first invoke; execute rethrows it and suspends the run, and
			// resume retries n1, which then sets b to 1.
			r.execute(1);
			fail();
		} catch (IllegalStateException e) {
			assertSame(app.error, e);
		}
		assertEquals(State.Suspended, r.getState());
		r.resume();
		assertEquals(Arrays.asList(1), r.getOutput());
	}

	@Test
	public void errorTransitionWhoseConditionHoldsHandlesTheError() {
		FlowImpl f = flow();
		node(f, null, "n1", null).biz(new Failing(2));
		node(f, null, "h", "b = 42");
		// The ERROR transition from n1 to h is taken only when its condition holds: with a = 9, h
		// sets b to 42, and with a = 1 the error propagates and the run suspends.
		new TransitionImpl(f, "e1", null, Transition.Type.ERROR, "n1", "h").setCondition(new ScriptCondition("a > 5"));
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(9);
		assertEquals(Arrays.asList(42), r.getOutput());
		r = f.newInstance("r2");
		try {
			r.execute(1);
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals(State.Suspended, r.getState());
	}

	@Test
	public void synchronizersSeeTheLifeCycleAndSupplyIds() {
		FlowImpl f = flow();
		Recorder sync = new Recorder();
		// One Recorder serves as both flow and node synchronizer, so a single list shows the calls
		// of both in order.
		f.setSynchronizer(sync);
		NodeBuilder n1 = node(f, null, "n1", null);
		n1.biz(new Failing(1));
		n1.setSynchronizer(sync);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		try {
			r.execute(1);
			fail();
		} catch (IllegalStateException expected) {
		}
		// newId gave n1 the id N-n1, and that execution is interrupted after the failure.
		assertTrue(r.getExecution("N-n1").isInterrupted());
		r.resume();
		// The flow begins before n1; n1 fails and suspends before the flow does; on resume the
		// flow resumes before n1, and n1 completes before the flow.
		assertEquals(Arrays.asList("begin:$", "begin:n1", "started:n1", "ready:n1", "fail:n1", "java.lang.IllegalStateException: down",
				"suspend:n1", "fail:$", "java.lang.IllegalStateException: down", "suspend:$", "resume:$", "resume:n1", "complete:n1",
				"complete:$"), sync.calls);
	}

	@Test
	public void listenersRunAtTheirEventsInOrder() {
		FlowImpl f = flow();
		NodeBuilder n = node(f, null, "n1", "b = b + b");
		// Listeners of one event run in the order added: START sets b to 1 and then adds 1, the
		// node doubles it to 4, and END adds 10, giving 14.
		n.listener(Event.START, new ScriptListener("b = 1"));
		n.listener(Event.END, new ScriptListener("b = b + 10"));
		n.listener(Event.START, new ScriptListener("b = b + 1"));
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		assertEquals(Arrays.asList(14), r.getOutput());
	}

	@Test
	public void debugProfileLogsAndTraceSeesEachCommand() {
		final List<String> logged = new ArrayList<String>();
		// Captures the messages this logger receives once its level is FINE; the handler is
		// removed in finally.
		java.util.logging.Logger log = java.util.logging.Logger.getLogger(ProfileLogger.class.getName());
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		log.setLevel(Level.FINE);
		log.addHandler(handler);
		FlowImpl f = flow();
		node(f, null, "n1", "b = a + 1");
		f.solidify();
		try {
			FlowRuntime r = f.newInstance("r1");
			// The DEBUG profile logs the run's begin, each command with its node, and a total at
			// the end.
			r.setProfile(Profile.DEBUG);
			r.execute(1);
		} finally {
			log.removeHandler(handler);
		}
		assertTrue(logged.get(0).contains("process begin, id=r1"));
		assertTrue(logged.toString().contains("n1(2)@0: \tInvokeApplication"));
		assertTrue(logged.get(logged.size() - 1).contains("total: "));

		final List<String> traced = new ArrayList<String>();
		FlowRuntime r = f.newInstance("r2");
		r.setFlowTrace(new FlowTrace() {
			@Override
			public void begin(Execution e) {
				traced.add(e.getDefine().getId() + ":" + e.current());
			}

			@Override
			public boolean end(Execution e, boolean success) {
				// Interrupts once, right after the business ran.
				return traced.size() == 3;
			}

			@Override
			public void endFlow() {
				traced.add("endFlow");
			}
		});
		r.execute(1);
		// The interruption leaves the run Waiting and flagged as interrupted, and resume continues
		// from there.
		assertEquals(State.Waiting, r.getState());
		assertTrue(r.isInterrupted());
		r.resume();
		assertEquals(Arrays.asList(2), r.getOutput());
		// endFlow appears twice, once when the interruption stopped the run and once at its real
		// end; $ is the flow's own define id.
		assertEquals(Arrays.asList("$:StartSubNodes", "$:WaitingForChildren", "n1:InvokeApplication", "endFlow",
				"n1:GotoDisposing", "n1:End", "$:WaitingForChildren", "$:GotoDisposing", "$:SubFlowIsDone", "$:End", "endFlow"),
				traced);
	}
}
