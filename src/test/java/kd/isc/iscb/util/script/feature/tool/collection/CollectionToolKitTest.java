/*
 * Each test runs script text in a fresh engine and compares the result with Java values, covering
 * the Collection statistics, primitive-array input, sorting and membership with a comparator and
 * key function, and the empty and uneven cases.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class CollectionToolKitTest {

	/**
	 * A new engine and an empty variable map per call, so no variable carries over from one script
	 * to the next.
	 */
	private static Object eval(String script) {
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(new HashMap<String, Object>()));
	}

	@Test
	public void statistics() {
		// The two spreads use different divisors: stdev of [2, 4] has mean 3 and squared
		// deviations 1 + 1 = 2, over n - 1 = 1 gives sqrt(2); cov of [1, 3] and [2, 6] has
		// products (-1)(-2) + (1)(2) = 4, over n = 2 gives 2.0.
		assertEquals(Arrays.asList(3, "a", 3L, new BigDecimal("6.5"), 1.5, 2, 2, 1, Math.sqrt(2), 2.0),
				eval("[Collection.max(3, 1, 2), Collection.min(['b', null, 'a']), Collection.sum([1, 2L, null]),"
						+ " +[1, 2.5, 3], Collection.avg([1, 2]), Collection.count([1, null, false, 0]),"
						+ " Collection.count([1, 2, 1], 1), Collection.sizeOf({a: 1}), Collection.stdev([2, 4]),"
						+ " Collection.cov([1, 3], [2, 6])]"));
	}

	@Test
	public void primitiveArraysAndLongSeries() {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("a", new int[] { 1, 2, 3 });
		// An int[] is summed like a list, and the sum stays an Integer.
		assertEquals(6, new LifeScriptEngine().eval("Collection.sum(a)", new LifeScriptContext<Object>(vars)));
		// n * (n - 1) is past the int range here
		double stdev = (Double) eval("l = []; for (i : 1 .. 50000) l += i; Collection.stdev(l)");
		// The sample variance of 1..n is n(n + 1) / 12.
		assertEquals(Math.sqrt(50000.0 * 50001 / 12), stdev, 1e-6);
	}

	@Test
	public void sortAndChange() {
		// With a key function the comparison runs on the converted values, and the sorted list
		// holds them: 'ff' and '10' come back as 255L and 16L.
		assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(3, 2, 1), Arrays.asList(255L, 16L), true,
				false, Arrays.asList(1, 2, 3), Arrays.asList(1, 3)),
				eval("function gt(a, b) { return a > b; } [Collection.sort([3, 1, 2]), Collection.sort([1, 3, 2], gt),"
						+ " Collection.sort(['10', 'ff'], gt, Number.parseHex),"
						+ " Collection.contains(['ff'], 255, Number.parseHex), Collection.contains(['ff'], 255),"
						+ " Collection.addAll([1], [2, 3]), Collection.removeAll([1, 2, 3], [2])]"));
	}

	@Test
	public void emptyInputAndUnevenSeries() {
		// A sum of only nulls and an average of nothing both give null rather than zero.
		assertNull(eval("Collection.sum([null])"));
		assertNull(eval("Collection.avg([])"));
		try {
			eval("Collection.cov([1], [1, 2])");
			fail();
		} catch (RuntimeException e) {
			// Series of unequal length fail with an IllegalArgumentException as the cause.
			assertEquals(IllegalArgumentException.class, e.getCause().getClass());
		}
	}
}
