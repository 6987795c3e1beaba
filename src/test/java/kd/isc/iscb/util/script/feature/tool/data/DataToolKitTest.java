/*
 * Each test runs script text in a fresh engine to check the Data functions: built values (sets,
 * lists, pairs, tuples, structs), the put (<+) and take (+>) operators on stacks, queues, heaps
 * and bloom filters, the fsm pattern matcher with and without actions, the mapping, routing and
 * switch tables, deepClone, and choose_short_list. The ShortListSelector is also driven directly
 * to check the weights it assigns.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.feature.tool.data.sls.Diff;
import kd.isc.iscb.util.script.feature.tool.data.sls.Element;
import kd.isc.iscb.util.script.feature.tool.data.sls.Feature;
import kd.isc.iscb.util.script.feature.tool.data.sls.ShortListSelector;

public class DataToolKitTest {

	/**
	 * The variable map is handed in, so a test can supply native functions such as log.
	 */
	private static Object eval(String script, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(vars));
	}

	private static Object eval(String script) {
		return eval(script, new HashMap<String, Object>());
	}

	@Test
	public void builtValues() {
		// Expected: the set of 1, 1L and null has size 1, a tuple built with one value leaves y
		// null, and a struct given three values keeps only a and b.
		assertEquals(Arrays.asList(1, Arrays.asList(1, null), "k", 2, "{\"k\":2}", 1, null, "(1, null)", 1, 5, "{a=1, b=5}"),
				eval("s = Data.set(1, 1L, null); l = Data.asList(1, null); p = Data.pair('k', 2);"
						+ " P = Data.tuple(x, y); t = P(1); S = Data.struct(a, b); r = S(1, 2, 3); r.b = 5;"
						+ " m = {}; m += p; [Collection.sizeOf(s), l, p.key, p[1], '' + m, t[0], t.y, '' + t, r.a, r.b, '' + r]"));
	}

	@Test
	public void putAndTake() {
		// The stack takes 3 then 2, the queue takes 1 and keeps two, the heap takes 0 then 1
		// (smallest first), and a take from an empty queue leaves f null.
		assertEquals(Arrays.asList(3, 2, 1, 0, 1, null, 2),
				eval("s = Data.stack(1, 2); s <+ 3; s +> a +> b; q = Data.queue(1, 2); q <+ 3; q +> c;"
						+ " h = Data.heap(3, 1, 2); h <+ 0; h +> d +> e; Data.queue() +> f;"
						+ " [a, b, c, d, e, f, Collection.sizeOf(q)]"));
		assertEquals(Arrays.asList(true, false), eval("b = Data.bloom(1000); b <+ 'k'; [b contains 'k', b contains 'x']"));
	}

	@Test
	public void fsmSearchAndActions() {
		// Records the argument list of each call the fsm makes to log.
		final List<Object> calls = new ArrayList<Object>();
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("log", new NativeFunction() {
			@Override
			public String name() {
				return "log";
			}

			@Override
			public Object call(ScriptContext ctx, Object[] args) {
				calls.add(Arrays.asList(args));
				return null;
			}
		});
		// Matches are reported in text order, and a pattern may match more than once.
		assertEquals(Arrays.asList("ab", "cd", "ab"), eval("Data.fsm('ab', 'cd')('xxabcdab')", vars));
		// With a map the matched pattern's action is called with the input, the extra argument 7
		// and the pattern, as the next assertion checks.
		assertEquals(Arrays.asList("cd"), eval("Data.fsm({'cd': log, 'x': log})('abcd', 7)", vars));
		assertEquals(Arrays.asList(Arrays.asList("abcd", 7, "cd")), calls);
	}

	@Test
	public void shorterPatternCoversLonger() {
		// "ab" added after "abc" replaces it, and a repeated pattern is skipped
		assertEquals(Arrays.asList(Arrays.asList("ab"), Arrays.asList("ab", "b")),
				eval("[Data.fsm('abc', 'ab', 'ab')('xabc'), Data.fsm('ab', 'abc', 'b')('abcb')]"));
	}

	@Test
	public void dispatchTablesAndClone() {
		assertEquals(Arrays.asList(1, 0, "big", "A", "B", 1, 2),
				eval("m = Data.mapping {a: 1, default: 0}; x = 5; r = Data.routing {x > 1: 'big', default: 'small'};"
						+ " w = Data.switch {a > 1: 'A', default: 'B'}; o = {a: [1]}; c = Data.deepClone(o); c.a[0] = 2;"
						+ " [m('a'), m('z'), r(), w({a: 3}), w({a: 0}), o.a[0], c.a[0]]"));
	}

	@Test
	public void diffKinds() {
		// one of two items is chosen: the feature that may not lack (or not overflow) decides which
		String groups = "{g: {f1: {ratio: 0.5, diff: '%s', candidates: [1]}, f2: {ratio: 0.5, diff: '%s', candidates: [2]}}}";
		assertEquals(Arrays.asList(1), eval("Data.choose_short_list(" + String.format(groups, "LACK", "OVERFLOW") + ", 1)"));
		assertEquals(Arrays.asList(2), eval("Data.choose_short_list(" + String.format(groups, "OVERFLOW", "LACK") + ", 1)"));
		// DUAL by default: 1 and 2 together would overflow the feature they share
		assertTrue((Boolean) eval("Data.choose_short_list({g: {f: {ratio: 0.5, candidates: [1, 2]},"
				+ " h: {ratio: 0.3, diff: 'IGNORE', candidates: [3]}}}, 2) contains 3"));
		try {
			// An unknown diff name fails, and the message names it.
			eval("Data.choose_short_list(" + String.format(groups, "LACK", "MORE") + ", 1)");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("MORE"));
		}
	}

	@Test
	public void shortListWeightsKeepTheProportions() {
		// three features of one group, on candidates that carry several of them, as choose_short_list prepares them
		Feature[] f = { new Feature("f0", "g", 1, 0.5, Diff.DUAL), new Feature("f1", "g", 1, 0.3, Diff.DUAL),
				new Feature("f2", "g", 1, 0.4, Diff.DUAL) };
		// Elements carry several features or none (element 5), so the weights must be solved
		// together rather than set per feature.
		Element[] elements = { new Element(1, f[0], f[1]), new Element(2, f[1], f[2]), new Element(3, f[0], f[2]),
				new Element(4, f[0]), new Element(5), new Element(6, f[2]) };
		// prepare assigns each element its weight; the loops below sum the weights per feature.
		new ShortListSelector(f).prepare(elements);
		double total = 0;
		double[] shares = new double[f.length];
		for (Element e : elements) {
			total += e.getWeight();
			for (Feature x : e.getFeatures()) {
				shares[Arrays.asList(f).indexOf(x)] += e.getWeight();
			}
		}
		for (int i = 0; i < f.length; i++) {
			// Each feature's weighted share must equal its proportion: for f0, the weights of
			// elements 1, 3 and 4 over the total must come to 0.5.
			assertEquals(f[i].getProportion(), shares[i] / total, 1e-9);
		}
	}

	@Test
	public void nullIsNotPut() {
		try {
			// n is never assigned, so the put gets null and fails with a message naming the
			// variable.
			eval("s = Data.stack(); s <+ n");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("n is null"));
		}
	}
}
