/*
 * A graph vertex holding a value, an index and sid used only for printing, a visited flag for
 * traversals, and its incoming and outgoing edge lists, which Edge's constructor fills through the
 * package-private add methods.
 */
package kd.isc.iscb.util.g;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertex of Graph; its edges are added by Edge.
 */
public class Vertex<V> {
	private final int index;
	private final String sid;
	private final V value;
	private boolean visited;
	private final List<Edge<V>> in = new ArrayList<Edge<V>>();
	private final List<Edge<V>> out = new ArrayList<Edge<V>>();

	public Vertex(int index, String sid, V value) {
		this.index = index;
		this.sid = sid;
		this.value = value;
	}

	public V value() {
		return value;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public Iterable<Edge<V>> inComing() {
		return in;
	}

	public Iterable<Edge<V>> outGoing() {
		return out;
	}

	void addInComing(Edge<V> e) {
		in.add(e);
	}

	void addOutGoing(Edge<V> e) {
		out.add(e);
	}

	@Override
	public String toString() {
		// Prints as index:sid, e.g. 3:start for index 3 and sid start.
		return index + ":" + sid;
	}
}
