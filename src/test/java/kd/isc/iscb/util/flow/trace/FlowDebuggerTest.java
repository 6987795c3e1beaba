/*
 * Tests the flow debugger and the flow graph. FlowDebuggerResource renders a flow as numbered
 * lines, one per node or one per engine command. Breakpoints attach to those lines, and a
 * FlowDebuggerTrace set on a runtime reports each stop to the installed DebugCoordinator. The
 * static on flag and stops list are shared between the test and COORDINATOR. The coordinator is
 * swapped in through reflection and the previous one is restored in finally, so the on flag and
 * the coordinator stay set only during the runs.
 */
package kd.isc.iscb.util.flow.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.isc.iscb.util.debugger.DebugCoordinator;
import kd.isc.iscb.util.debugger.DebuggableResource;
import kd.isc.iscb.util.debugger.DebuggableRuntime;
import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.arithmetic.Graph;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeBuilderImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptApplication;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCondition;
import kd.isc.iscb.util.script.misc.Const;

public class FlowDebuggerTest {

	/**
	 * Returned by isDebuggerEnabled; set true only inside the try block around the runs.
	 */
	private static boolean on;
	/**
	 * Cleared before the runs and compared in full afterwards.
	 */
	private static final List<String> stops = new ArrayList<String>();

	/**
	 * Records "line:b" for each stop, and checks the runtime hands over the resource and variables.
	 */
	private static final DebugCoordinator COORDINATOR = new DebugCoordinator() {
		@Override
		public boolean isLoggerEnabled() {
			return false;
		}

		@Override
		public boolean isDebuggerEnabled() {
			return on;
		}

		@Override
		public void info(DebuggableResource resource, int line, Object value) {
		}

		@Override
		public void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints) {
			// A stop must fall on a line that holds a breakpoint, and b must be among the
			// variables handed over.
			assertTrue(breakpoints.contains(line));
			assertTrue(((Map<?, ?>) runtime.getContext().get("#vars")).containsKey("b"));
			// The entry has the form resource id @ line : b, e.g. "f@3:1".
			stops.add(runtime.getResource().getResourceId() + "@" + line + ":" + runtime.getContext().get("b"));
		}
	};

	/**
	 * REF can be set only once per JVM and other tests set it too, so the coordinator is swapped in
	 * for the run and the previous one put back.
	 */
	private static DebugCoordinator install(DebugCoordinator c) throws Exception {
		DebugCoordinator previous = DebugCoordinator.REF.get();
		// REF is a Const, and its private obj field is overwritten directly, which is why setting
		// it more than once is possible here.
		Field obj = Const.class.getDeclaredField("obj");
		obj.setAccessible(true);
		obj.set(DebugCoordinator.REF, c);
		// The caller keeps this value and passes it back to install to restore it.
		return previous;
	}

	/**
	 * n1 (b = a), n2 (b = b + 1) and n3, which goes back to n2 while b < 3 and on to n4 after.
	 */
	private static FlowImpl loop() {
		FlowImpl f = new FlowImpl("f", "F", false, 1, "test");
		f.addVariable("va", null, "a", DataTypes.INTEGER);
		f.addVariable("vb", null, "b", DataTypes.INTEGER);
		f.addInput("a");
		NodeImpl root = f.getRoot();
		new NodeBuilderImpl(new NodeImpl(root, "n1", "n1")).biz(new ScriptApplication("b = a"));
		new NodeBuilderImpl(new NodeImpl(root, "n2", "n2")).biz(new ScriptApplication("b = b + 1"));
		new NodeImpl(root, "n3", "n3");
		new NodeImpl(root, "n4", "n4");
		new TransitionImpl(f, "t1", null, Transition.Type.NORMAL, "n1", "n2");
		new TransitionImpl(f, "t2", null, Transition.Type.NORMAL, "n2", "n3");
		// The two exits of n3 have opposite conditions, so exactly one holds: back to n2 while b <
		// 3, on to n4 after.
		new TransitionImpl(f, "back", null, Transition.Type.NORMAL, "n3", "n2").setCondition(new ScriptCondition("b < 3"));
		new TransitionImpl(f, "t4", null, Transition.Type.NORMAL, "n3", "n4").setCondition(new ScriptCondition("b >= 3"));
		f.solidify();
		return f;
	}

	@Test
	public void breakpointsStopInNodeAndCommandLineModes() throws Exception {
		FlowImpl f = loop();
		FlowDebuggerResource nodes = new FlowDebuggerResource(f, LineCollector.NODE_LINE);
		assertEquals(4, nodes.getLineCount());
		assertEquals("  n2@n2;", nodes.getLine(3));
		assertFalse(nodes.attachBreakpoint(4));
		assertTrue(nodes.attachBreakpoint(3));

		FlowDebuggerResource commands = new FlowDebuggerResource(f, LineCollector.COMMAND_LINE);
		assertEquals("  $::$ {", commands.getLine(2));
		assertEquals("      StartSubNodes;", commands.getLine(3));
		FlowRuntime r2 = f.newInstance("r2");
		commands.attachBreakpoint(r2);
		assertEquals(new HashSet<Integer>(Arrays.asList(3)), commands.collectBreakpoints());

		stops.clear();
		DebugCoordinator original = install(COORDINATOR);
		on = true;
		try {
			FlowRuntime r = f.newInstance("r1");
			r.setFlowTrace(new FlowDebuggerTrace(nodes));
			// r stops at n2's line before each run of n2: b = 1 the first time, then 2 after the
			// loop back. b ends at 3, when the exit to n4 is taken.
			r.execute(1);
			assertEquals(3, r.get("b"));
			r2.setFlowTrace(new FlowDebuggerTrace(commands));
			// r2 stops at StartSubNodes before n1 has set b, which gives the third entry
			// "f@3:null".
			r2.execute(1);
		} finally {
			on = false;
			install(original);
		}
		assertEquals(Arrays.asList("f@3:1", "f@3:2", "f@3:null"), stops);
	}

	@Test
	public void graphFindsPriorsNextsAndTheBackwardEdge() {
		FlowImpl f = loop();
		Graph g = f.getGraph();
		// All three other nodes lead to n4, and n2 leads to n3 and n4. reach(n3, n2) is false, so
		// the back edge is left out of reachability and is flagged backward and rejected.
		assertEquals(new HashSet<String>(Arrays.asList("n1", "n2", "n3")), g.findPriors("n4"));
		assertEquals(new HashSet<String>(Arrays.asList("n3", "n4")), g.findNexts("n2"));
		assertTrue(g.reach("n1", "n4"));
		assertFalse(g.reach("n3", "n2"));
		assertTrue(f.getTransition("back").isBackward());
		assertTrue(f.getTransition("back").isRejected());
		assertFalse(f.getTransition("t2").isBackward());
	}
}
