/*
 * Covers basic engine runs and also provides the flow, node, link and executionOf helpers that
 * FlowPatternTest imports. A test builds a flow from flow(), adds nodes and transitions by
 * constructing them, then calls solidify. It then creates a runtime with newInstance and drives it
 * with execute, prepare/resume or signal. Results are read from getState and from getOutput, which
 * lists the output variables in the order they were added. Error cases check the exception type or
 * message and the state the run is left in.
 */
package kd.isc.iscb.util.flow.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.GroupImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeBuilderImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.plugin.Application;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptApplication;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCallback;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCondition;
import kd.isc.iscb.util.misc.Json;

public class FlowRunTest {

	/**
	 * Flow "f" with int variables a (input) and b (output).
	 */
	static FlowImpl flow() {
		FlowImpl f = new FlowImpl("f", "F", false, 1, "test");
		f.addVariable("va", null, "a", DataTypes.INTEGER);
		f.addVariable("vb", null, "b", DataTypes.INTEGER);
		f.addInput("a");
		f.addOutput("b");
		return f;
	}

	static NodeBuilder node(FlowImpl f, String parent, String id, String script) {
		// A null parent puts the node under the flow's root; any other parent id must already
		// exist in f.
		NodeImpl p = parent == null ? f.getRoot() : f.getNode(parent);
		// Constructing NodeImpl under p is all that adds the node; no add call follows, and the
		// builder only sets its business.
		NodeBuilder b = new NodeBuilderImpl(new NodeImpl(p, id, id));
		if (script != null) {
			b.biz(new ScriptApplication(script));
		}
		return b;
	}

	static TransitionImpl link(FlowImpl f, String from, String to, String condition) {
		// The id is from-to, e.g. "n1-n2", which is the form setDeferredChoice takes. A null
		// condition leaves the transition unconditional.
		TransitionImpl t = new TransitionImpl(f, from + "-" + to, null, Transition.Type.NORMAL, from, to);
		if (condition != null) {
			t.setCondition(new ScriptCondition(condition));
		}
		return t;
	}

	/**
	 * n1 (b = a + 1) then n2 (b = b * 2), asynchronous when a callback script is given, then n3
	 * (b = b + 3).
	 */
	static FlowImpl chain(String callback) {
		FlowImpl f = flow();
		node(f, null, "n1", "b = a + 1");
		// A non-null callback script makes n2 wait for a signal after doubling b.
		node(f, null, "n2", null).biz(new ScriptApplication("b = b + b"), callback == null ? null : new ScriptCallback(callback));
		node(f, null, "n3", "b = b + 3");
		link(f, "n1", "n2", null);
		link(f, "n2", "n3", null);
		f.solidify();
		return f;
	}

	/**
	 * Takes the first current execution of the node, so the node must have at least one at the
	 * time of the call.
	 */
	static String executionOf(FlowRuntime r, String node) {
		return r.findExecution(r.getFlow().getNode(node)).get(0).getId();
	}

	@Test
	public void sequenceRunsToClosedWithOutput() {
		FlowRuntime r = chain(null).newInstance("r1");
		r.execute(1);
		assertEquals(FlowRuntime.State.Closed, r.getState());
		// a = 1: n1 sets b = 2, n2 doubles it to 4, n3 adds 3 to give 7.
		assertEquals(Arrays.asList(7), r.getOutput());
		assertTrue(r.queueIsEmpty());
	}

	@Test
	public void exclusiveChoiceTakesTheTrueBranchAndAssigns() {
		FlowImpl f = flow();
		f.addVariable("vc", null, "c", DataTypes.INTEGER);
		f.addOutput("c");
		node(f, null, "n1", null);
		node(f, null, "big", "b = 1");
		node(f, null, "small", "b = 2");
		link(f, "n1", "big", "a > 5");
		// a = 3 fails 3 > 5 and meets 3 <= 5, so small sets b = 2 and the transition copies a into
		// c, giving output [2, 3].
		link(f, "n1", "small", "a <= 5").assign("c", "a");
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(3);
		assertEquals(Arrays.asList(2, 3), r.getOutput());
	}

	@Test
	public void noTrueConditionRaisesItsError() {
		// Several exits go through XorChoice, a single one through Sequence.
		for (int exits = 2; exits > 0; exits--) {
			FlowImpl f = flow();
			node(f, null, "n1", null);
			for (int i = 0; i < exits; i++) {
				node(f, null, "x" + i, "b = 1");
				link(f, "n1", "x" + i, "a > " + (5 + i));
			}
			f.solidify();
			FlowRuntime r = f.newInstance("r1");
			try {
				r.execute(1);
				fail();
			} catch (IscBizException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("没有满足条件的转移"));
			}
			// The failed choice leaves the run Waiting rather than Closed.
			assertEquals(FlowRuntime.State.Waiting, r.getState());
		}
	}

	@Test
	public void compositeNodeWaitsForItsChildren() {
		FlowImpl f = flow();
		node(f, null, "p", null);
		node(f, "p", "c1", "b = a + 1");
		node(f, "p", "c2", "b = b + 20");
		node(f, null, "q", "b = b + 5");
		link(f, "c1", "c2", null);
		link(f, "p", "q", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		// a = 1: c1 gives 2, c2 adds 20 for 22, and q adds 5 for 27, so q ran only after both of
		// p's children.
		assertEquals(Arrays.asList(27), r.getOutput());
	}

	@Test
	public void startupStartsTheRootAtNamedNodes() {
		FlowImpl f = flow();
		node(f, null, "p", null);
		node(f, "p", "c", null);
		node(f, null, "x", "b = 100");
		node(f, null, "y", "b = a + 1");
		link(f, "x", "y", null);
		link(f, "p", "x", null);
		f.solidify();
		FlowRuntime r = f.newInstance("r1");
		// Starts the root at y, so p and x are skipped and b = a + 1 = 2. Naming c, which is a
		// child of p, raises IllegalArgumentException.
		r.setStartup("y");
		r.execute(1);
		assertEquals(Arrays.asList(2), r.getOutput());
		try {
			f.newInstance("r2").setStartup("c");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("c"));
		}
	}

	@Test
	public void variablesTakeInitValuesTypesAndGroups() {
		FlowImpl f = flow();
		f.getVariable("b").setInitValue(5);
		GroupImpl g = new GroupImpl(f, "g", "G");
		// The string "3" serves as k's start value; the sum below shows it is read as the integer
		// 3.
		g.addVariable("vk", null, "k", DataTypes.INTEGER).setInitValue("3");
		node(f, null, "n1", "b = a + b + k");
		final Object[] seen = new Object[3];
		node(f, null, "n2", null).biz(new Application() {
			@Override
			public void compile(VariableScope scope) {
			}

			@Override
			public void invoke(Execution e) {
				// #EXECUTION and #RUNTIME are read through get like ordinary variables and give
				// the execution id and the runtime itself.
				seen[0] = e.get("#EXECUTION").equals(e.getId());
				seen[1] = e.get("#RUNTIME");
				seen[2] = e.get("a");
			}
		});
		// Joining group g is what gives n1's script access to k.
		f.getNode("n1").join(g);
		link(f, "n1", "n2", null);
		f.solidify();

		FlowRuntime r = f.newInstance("r1");
		// The string "7" is converted to the integer input, so b = 7 + 5 + 3 = 15.
		r.execute("7");
		assertEquals(Arrays.asList(15), r.getOutput());
		assertEquals(Integer.valueOf(7), seen[2]);
		assertSame(r, seen[1]);
		assertEquals(Boolean.TRUE, seen[0]);

		r = f.newInstance("r2");
		// prepare sets the inputs but leaves the run Created until resume runs it: 1 + 5 + 3 = 9.
		r.prepare(new Object[] { 1 });
		assertEquals(FlowRuntime.State.Created, r.getState());
		r.resume();
		assertEquals(Arrays.asList(9), r.getOutput());

		try {
			// "x" cannot be converted to an integer, so execute throws with a fixed message.
			f.newInstance("r3").execute("x");
			fail();
		} catch (IscBizException e) {
			assertEquals("参数类型不匹配。", e.getMessage());
		}
	}

	@Test
	public void savedWaitingRunContinuesAfterRestore() {
		FlowImpl f = chain("true");
		FlowRuntime r = f.newInstance("r1");
		r.execute(1);
		assertEquals(FlowRuntime.State.Waiting, r.getState());
		String id = executionOf(r, "n2");

		@SuppressWarnings("unchecked")
		Map<String, Object> saved = (Map<String, Object>) Json.toObject(Json.toString(r.toJson()));
		FlowRuntime restored = f.fromJson(saved);
		// The same execution id is signalled on both copies, and their outputs must match: 1 → 2 →
		// 4 → 7.
		restored.signal(id);
		r.signal(id);
		assertEquals(FlowRuntime.State.Closed, restored.getState());
		assertEquals(r.getOutput(), restored.getOutput());
		assertEquals(Arrays.asList(7), restored.getOutput());
	}
}
