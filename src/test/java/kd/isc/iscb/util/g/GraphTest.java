/*
 * Tests the generic Graph. Vertices are added under a key with a value, edges join keys, and
 * topSort returns values, not keys, in dependency order.
 */
package kd.isc.iscb.util.g;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GraphTest {

	@Test
	public void topSortPutsEachVertexAfterItsPredecessors() {
		Graph<String> g = new Graph<String>();
		for (String s : new String[] { "a", "b", "c", "d" }) {
			g.appendVertex(s, s.toUpperCase());
		}
		g.append("a", "c");
		g.append("c", "d");
		g.append("a", "b");
		g.append("b", "d");
		// A comes before both C and B, and D comes after both.
		assertEquals(Arrays.asList("A", "C", "B", "D"), g.topSort());
	}

	@Test
	public void verticesOnACycleAreLeftOut() {
		Graph<String> g = new Graph<String>();
		for (String s : new String[] { "x", "a", "b" }) {
			g.appendVertex(s, s);
		}
		g.append("x", "a");
		g.append("a", "b");
		g.append("b", "a");
		// a and b point at each other, so only x is returned.
		assertEquals(Arrays.asList("x"), g.topSort());
	}
}
