/*
 * Tests flow nodes that hold further work: sub-flow calls that run straight through or wait on a
 * callback, children run once per list element with instances appended while running, children
 * cancelled when a variable changes, and compensation transitions. Flows are built with the flow,
 * node and link helpers from FlowRunTest and solidified before newInstance. Each run starts with
 * execute, which takes the inputs, and waiting nodes go on through signal, prepare or resume.
 */
package kd.isc.iscb.util.flow.core;

import static kd.isc.iscb.util.flow.core.FlowRunTest.executionOf;
import static kd.isc.iscb.util.flow.core.FlowRunTest.flow;
import static kd.isc.iscb.util.flow.core.FlowRunTest.link;
import static kd.isc.iscb.util.flow.core.FlowRunTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.dt.ListType;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.FlowRuntime.State;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptApplication;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCallback;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCondition;

public class FlowBlockTest {

	/**
	 * Sub-flow with input x and output y = x * 2; its node s1 waits for a callback if asked.
	 */
	private static SubFlowLoader loader(boolean async) {
		final FlowImpl sub = new FlowImpl("sub", "Sub", true, 1, "test");
		sub.addVariable("sx", null, "x", DataTypes.INTEGER);
		sub.addVariable("sy", null, "y", DataTypes.INTEGER);
		sub.addInput("x");
		sub.addOutput("y");
		node(sub, null, "s1", null).biz(new ScriptApplication("y = x + x"), async ? new ScriptCallback("true") : null);
		// The sub-flow is solidified once here, and the same instance is handed out on every
		// getFlow call.
		sub.solidify();
		return new SubFlowLoader() {
			@Override
			public Flow getFlow(Execution e) {
				// getFlow ignores its Execution, which lets the test call it with null.
				return sub;
			}
		};
	}

	@Test
	public void subFlowTakesInputsAndReturnsOutputs() {
		FlowImpl f = flow();
		// Flow variable a feeds the sub-flow's input x, and its output y comes back into b: with a
		// = 3, y = 6 and n2 makes b 7.
		node(f, null, "n1", null).call(loader(false), new String[] { "a" }, new String[] { "b" });
		node(f, null, "n2", "b = b + 1");
		link(f, "n1", "n2", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(3);
		assertEquals(Arrays.asList(7), r.getOutput());
	}

	@Test
	public void subFlowNodeWithCallbackReportsPartialCompletion() {
		FlowImpl f = flow();
		SubFlowLoader loader = loader(true);
		node(f, null, "n1", null).call(loader, new String[] { "a" }, new String[] { "b" });
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(3);
		Execution caller = r.getExecution(executionOf(r, "n1"));
		// While s1 inside the sub-flow waits for its callback, the calling node reports that it is
		// before partial completion.
		assertTrue(caller.isBeforePartiallyCompleted());
		// Finds the waiting s1 execution through the loader's own sub-flow definition.
		String s1 = r.findExecution(loader.getFlow(null).getNode("s1")).get(0).getId();
		assertTrue(r.prepare(s1, null));
		// Preparing s1 clears the caller's flag, and the run stays Waiting until s1 is signalled.
		assertFalse(caller.isBeforePartiallyCompleted());
		assertEquals(State.Waiting, r.getState());
		// Signalling s1 ends the sub-flow, so b takes y = 3 + 3 = 6.
		r.signal(s1);
		assertEquals(Arrays.asList(6), r.getOutput());
	}

	@Test
	public void childrenRunOncePerElementAndInstancesCanBeAppended() {
		FlowImpl f = flow();
		f.addVariable("vi", null, "items", new ListType(DataTypes.INTEGER));
		f.addVariable("vr", null, "results", new ListType(DataTypes.INTEGER));
		f.addInput("items");
		f.addOutput("results");
		// p runs child c once per element of items, mapping a in and collecting results out.
		node(f, null, "p", null).childrenMultiInstance("items", new String[] { "a" }, new String[] { "results" });
		node(f, "p", "c", null).biz(new ScriptApplication("results = items + a"), new ScriptCallback("true"));
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(10, Arrays.asList(1, 2));
		// Adds one more child instance, for element 5, to the running p, and resume starts it,
		// which makes three children.
		r.getService().appendChildrenInstances(executionOf(r, "p"), 5);
		r.resume();
		List<Execution> children = r.findExecution(f.getNode("c"));
		assertEquals(3, children.size());
		for (Execution c : children) {
			// Each child waits for its callback, so each is signalled before the output is read.
			r.signal(c.getId());
		}
		@SuppressWarnings("unchecked")
		List<Integer> results = new ArrayList<Integer>((Collection<Integer>) r.getOutput().get(1));
		Collections.sort(results);
		assertEquals(Arrays.asList(11, 12, 15), results);
		try {
			// An empty items list makes execute throw with a message that names the variable.
			f.newInstance("r2").execute(10, new ArrayList<Integer>());
			fail();
		} catch (IscBizException e) {
			assertEquals("Variable 'items' is empty!", e.getMessage());
		}
	}

	@Test
	public void settingTheVariableCancelsTheChildren() {
		FlowImpl f = flow();
		f.addVariable("vs", null, "stop", DataTypes.INTEGER);
		// s splits into p and q in parallel, and q sets stop to 1, which meets p's cancel
		// condition; the output is q's b of 1, not c's 99.
		node(f, null, "s", null).andSplit();
		node(f, null, "p", null).cancelChildren(new ScriptCondition("stop == 1"), "stop");
		node(f, "p", "c", null).biz(new ScriptApplication("b = 99"), new ScriptCallback("true"));
		node(f, null, "q", "stop = 1; b = 1");
		link(f, "s", "p", null);
		link(f, "s", "q", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		assertEquals(Arrays.asList(1), r.getOutput());
	}

	@Test
	public void terminationRunsTheRegisteredCompensationOnce() {
		FlowImpl f = flow();
		node(f, null, "n1", "b = a + 1");
		node(f, null, "w", null).biz(new ScriptApplication("b = b + 0"), new ScriptCallback("true"));
		node(f, null, "undo", "b = b + 100");
		link(f, "n1", "w", null);
		// Registers undo as the compensation of n1.
		new TransitionImpl(f, "c1", null, Transition.Type.COMPENSATION, "n1", "undo");
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		// With a = 1, n1 sets b to 2, and w keeps it while waiting for its callback.
		assertEquals(2, r.get("b"));
		r.terminate();
		assertEquals(State.Terminated, r.getState());
		// Termination ran undo once: 2 + 100 = 102.
		assertEquals(102, r.get("b"));
	}

	@Test
	public void aNodeWithRegisteredCompensationMayNotRunAgain() {
		FlowImpl f = flow();
		node(f, null, "n0", "b = a");
		node(f, null, "n1", "b = b + 1");
		node(f, null, "n2", null);
		node(f, null, "n3", null);
		node(f, null, "undo", "b = 0");
		link(f, "n0", "n1", null);
		link(f, "n1", "n2", null);
		// The loop back to n1 while b < 5 re-enters n1, whose compensation is registered, so
		// execute throws on the second pass, when b is 2.
		link(f, "n2", "n1", "b < 5");
		link(f, "n2", "n3", "b >= 5");
		new TransitionImpl(f, "c1", null, Transition.Type.COMPENSATION, "n1", "undo");
		f.solidify();
		try {
			f.newInstance("r1").execute(1);
			fail();
		} catch (IscBizException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("补偿节点已经触发"));
		}
	}
}
