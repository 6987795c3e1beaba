/*
 * Tests the engine's control-flow patterns: and-split with and-merge, multi-choice with smart
 * merge, xor merge, exa merge, exclusive exit, deferred choice, jump and boomerang. Each test
 * builds a flow with the FlowRunTest helpers and solidifies it. It then runs an instance and
 * checks three things: the order of node ids that one shared Log recorded, the runtime state, and
 * sometimes the output b. An asynchronous node's business runs and is logged at once, but the run
 * then waits until signal is called with that node's execution id. Because Log adds 1 to b per
 * business run, b counts the node runs.
 */
package kd.isc.iscb.util.flow.core;

import static kd.isc.iscb.util.flow.core.FlowRunTest.executionOf;
import static kd.isc.iscb.util.flow.core.FlowRunTest.flow;
import static kd.isc.iscb.util.flow.core.FlowRunTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.FlowRuntime.State;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.plugin.Application;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCallback;

public class FlowPatternTest {

	/**
	 * Logs the id of each node whose business runs and adds 1 to b.
	 */
	static class Log implements Application {
		/**
		 * Filled in call order by every node of one flow, because the same Log instance is the
		 * business of all of them.
		 */
		final List<String> ids = new ArrayList<String>();

		@Override
		public void compile(VariableScope scope) {
		}

		@Override
		public void invoke(Execution e) {
			ids.add(e.getDefine().getId());
			Integer b = (Integer) e.get("b");
			// A null b means this is the first run, so b becomes 1. After four runs b is 4, which
			// is the output several tests check.
			e.set("b", b == null ? 1 : b + 1);
		}

		/**
		 * Builds the node with no script and makes this Log its business. When async is set, a
		 * ScriptCallback("true") is attached, and the tests show such a node waits for a signal
		 * after logging.
		 */
		NodeBuilder node(FlowImpl f, String parent, String id, boolean async) {
			NodeBuilder n = FlowRunTest.node(f, parent, id, null);
			n.biz(this, async ? new ScriptCallback("true") : null);
			return n;
		}
	}

	@Test
	public void andJoinRunsOnceAfterBothBranches() {
		FlowImpl f = flow();
		Log log = new Log();
		log.node(f, null, "s", false).andSplit();
		log.node(f, null, "x", false);
		log.node(f, null, "y", true);
		log.node(f, null, "j", false).andMerge();
		link(f, "s", "x", null);
		link(f, "s", "y", null);
		link(f, "x", "j", null);
		link(f, "y", "j", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		// y has run but is waiting, so j has not run yet: the and-merge needs both branches to
		// arrive.
		assertEquals(Arrays.asList("s", "x", "y"), log.ids);
		r.signal(executionOf(r, "y"));
		assertEquals(Arrays.asList("s", "x", "y", "j"), log.ids);
		// Four runs (s, x, y, j) give b = 4.
		assertEquals(Arrays.asList(4), r.getOutput());
	}

	@Test
	public void smartMergeWaitsOnlyForTheBranchesTaken() {
		FlowImpl f = flow();
		Log log = new Log();
		log.node(f, null, "s", false).multiChoice();
		log.node(f, null, "b1", false);
		log.node(f, null, "b2", false);
		log.node(f, null, "b3", true);
		log.node(f, null, "m", false).smartMerge();
		// With a = 1, the b1 and b3 conditions hold and b2's (1 > 100) does not, so only two
		// branches are taken.
		link(f, "s", "b1", "a > 0");
		link(f, "s", "b2", "a > 100");
		link(f, "s", "b3", "a > 0");
		for (String b : new String[] { "b1", "b2", "b3" }) {
			link(f, b, "m", null);
		}
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		assertEquals(Arrays.asList("s", "b1", "b3"), log.ids);
		// Once b3 is signalled, m runs even though b2 never arrives, because b2 was not taken.
		r.signal(executionOf(r, "b3"));
		assertEquals(Arrays.asList("s", "b1", "b3", "m"), log.ids);
		assertEquals(State.Closed, r.getState());
		try {
			// With a = -1 none of the three conditions hold, so execute throws the engine's
			// message for a choice with no true exit.
			f.newInstance("r2").execute(-1);
			fail();
		} catch (IscBizException e) {
			assertTrue(e.getMessage().contains("没有满足条件的转移"));
		}

		// Both branches taken finish in the same run: m and the node after it run once.
		f = flow();
		log = new Log();
		log.node(f, null, "s", false).multiChoice();
		log.node(f, null, "b1", false);
		log.node(f, null, "b2", false);
		log.node(f, null, "m", false).smartMerge();
		log.node(f, null, "n", false);
		link(f, "s", "b1", "a > 0");
		link(f, "s", "b2", "a > 10");
		link(f, "b1", "m", null);
		link(f, "b2", "m", null);
		link(f, "m", "n", null);
		f.solidify();
		r = f.newInstance("r3");
		// a = 20 meets both 20 > 0 and 20 > 10, so both branches run in one pass, and m and n are
		// each logged once.
		r.execute(20);
		assertEquals(Arrays.asList("s", "b1", "b2", "m", "n"), log.ids);
		assertEquals(State.Closed, r.getState());
	}

	@Test
	public void xorMergeFoldsAnArrivalIntoTheRunningNode() {
		FlowImpl f = flow();
		Log log = new Log();
		log.node(f, null, "s", false).andSplit();
		log.node(f, null, "x", false);
		log.node(f, null, "y", false);
		// m waits after its business, so the arrival from y comes while m's first execution is
		// still running.
		log.node(f, null, "m", true).xorMerge();
		link(f, "s", "x", null);
		link(f, "s", "y", null);
		link(f, "x", "m", null);
		link(f, "y", "m", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		// Only one execution of m exists, though both x and y moved on to it.
		assertEquals(1, r.findExecution(f.getNode("m")).size());
		r.signal(executionOf(r, "m"));
		assertEquals(Arrays.asList("s", "x", "y", "m"), log.ids);
		assertEquals(State.Closed, r.getState());
	}

	@Test
	public void exaMergeStartsWithItsBlockAndWaitsBeforeTransfer() {
		FlowImpl f = flow();
		Log log = new Log();
		log.node(f, null, "n1", false);
		log.node(f, null, "n2", false);
		log.node(f, null, "x", false).exaMerge();
		log.node(f, null, "y", false);
		link(f, "n1", "n2", null);
		link(f, "n2", "x", null);
		link(f, "x", "y", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		// x's business is logged before its block n1 and n2 runs, and y comes only after n2, so
		// the transfer out of x waits for the block.
		assertEquals(Arrays.asList("x", "n1", "n2", "y"), log.ids);
		assertEquals(State.Closed, r.getState());
	}

	@Test
	public void firstExclusiveExitEndsTheOthers() {
		FlowImpl f = flow();
		Log log = new Log();
		NodeBuilder s = log.node(f, null, "s", false);
		s.andSplit();
		// Marks the split node so that the first exit to finish closes the run.
		s.exitExclusive();
		log.node(f, null, "e1", false);
		log.node(f, null, "e2", true);
		link(f, "s", "e1", null);
		link(f, "s", "e2", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		// e1 finishes synchronously, and e2 is never logged: the run is Closed with no signal
		// sent.
		assertEquals(Arrays.asList("s", "e1"), log.ids);
		assertEquals(State.Closed, r.getState());
	}

	@Test
	public void deferredChoiceTakesTheChosenExitAndJumpSkipsAhead() {
		FlowImpl f = flow();
		Log log = new Log();
		// n waits after its business, and its exit is picked from outside through the service.
		log.node(f, null, "n", true).deferredChoice();
		log.node(f, null, "p", false);
		log.node(f, null, "q", false);
		link(f, "n", "p", null);
		link(f, "n", "q", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		String n = executionOf(r, "n");
		// Transition ids come from link as from + "-" + to, so "n-q" selects the exit to q.
		r.getService().setDeferredChoice(n, "n-q");
		r.signal(n);
		assertEquals(Arrays.asList("n", "q"), log.ids);
		assertEquals(State.Closed, r.getState());

		f = flow();
		log = new Log();
		log.node(f, null, "n", true);
		log.node(f, null, "p", false);
		log.node(f, null, "q", false);
		link(f, "n", "p", null);
		link(f, "p", "q", null);
		f.solidify();
		r = f.newInstance("r2");
		r.execute(1);
		// Moves the waiting execution of n straight to q, and resume continues from there, so p is
		// never logged.
		r.getService().jumpTo(executionOf(r, "n"), "q");
		r.resume();
		assertEquals(Arrays.asList("n", "q"), log.ids);
		assertEquals(State.Closed, r.getState());
	}

	@Test
	public void boomerangReturnsToItsSource() {
		FlowImpl f = flow();
		Log log = new Log();
		log.node(f, null, "s", true);
		log.node(f, null, "t", false);
		log.node(f, null, "e", false);
		link(f, "s", "e", null);
		// Marks s-t as a boomerang: after t runs, control goes back to s instead of ending.
		link(f, "s", "t", null).setBoomerang();
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		String s = executionOf(r, "s");
		r.getService().setDeferredChoice(s, "s-t");
		r.signal(s);
		assertEquals(Arrays.asList("s", "t", "s"), log.ids);
		// s waits again after the return, so its current execution is looked up anew before the
		// s-e exit is chosen.
		s = executionOf(r, "s");
		r.getService().setDeferredChoice(s, "s-e");
		r.signal(s);
		assertEquals(Arrays.asList("s", "t", "s", "e"), log.ids);
		// s, t, s, e are four runs, so b = 4.
		assertEquals(Arrays.asList(4), r.getOutput());
	}
}
