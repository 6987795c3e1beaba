/*
 * Builds a directed graph of string-keyed vertices and edges, and orders their values with a
 * breadth-first topological sort. Vertices and edges keep their insertion order in linked maps.
 * The starts and ends sets track vertices with no incoming or no outgoing edge, and appendEdge
 * updates them as edges are added. topSort clears all visited flags, seeds a queue from the
 * starts, and releases a vertex only after every one of its incoming edges has been marked by its
 * visited source.
 */
package kd.isc.iscb.util.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Graph<V> {
	
	private Vertex<V> first;
	private Map<String, Vertex<V>> nodes = new LinkedHashMap<>();
	private Map<String, Edge<V>> edges = new LinkedHashMap<>();
	private Set<Vertex<V>> starts = new LinkedHashSet<>();
	private Set<Vertex<V>> ends = new LinkedHashSet<>();

	/**
	 * Returns false for a duplicate id and keeps the first vertex. The sequence number is the
	 * count after adding, so the first vertex gets 1.
	 */
	public boolean appendVertex(String sid, V node) {
		if (nodes.containsKey(sid)) {
			return false;
		}
		Vertex<V> v = new Vertex<V>(nodes.size() + 1, sid, node);
		nodes.put(sid, v);
		// A new vertex has no edges yet, so it is both a start and an end until appendEdge removes
		// it.
		starts.add(v);
		ends.add(v);
		if (first == null) {
			first = v;
		}
		return true;
	}
	
	public Vertex<V> getFirst() {
		return first;
	}

	public boolean append(String from, String to) {
		return appendEdge(from, to, null);
	}

	public boolean appendEdge(String from, String to, Object edge) {
		// Edges are keyed by the ordered from and to ids, so only one edge per direction is kept,
		// and the reverse direction is a separate edge.
		String key = getEdgeKey(from, to);
		if (edges.containsKey(key)) {
			return false;
		}
		Vertex<V> vf = nodes.get(from);
		Vertex<V> vt = nodes.get(to);
		Edge<V> e = new Edge<V>(vf, vt, edge);
		edges.put(key, e);
		starts.remove(vt);
		ends.remove(vf);
		
		return true;
	}

	private String getEdgeKey(String from, String to) {
		return new StringBuilder(String.valueOf(from)).append(" -> ").append(to).toString();
	}

	public int getNodeCount() {
		return nodes.size();
	}
	
	public Set<V> getNodes() {
		Set<V> list = new HashSet<V>(nodes.size());
		for (Vertex<V> v : nodes.values()) {
			list.add(v.value());
		}
		return list;
	}

	public boolean contains(String sid) {
		return nodes.containsKey(sid);
	}

	public boolean contains(String sidFrom, String sidTo) {
		String key = getEdgeKey(sidFrom, sidTo);
		return edges.containsKey(key);
	}

	public List<V> topSort() {
		reset();
		List<V> list = new ArrayList<V>(nodes.size());
		LinkedList<Vertex<V>> queue = prepareForTopSort();
		// A vertex can be queued once for each incoming edge, and the visited check drops the
		// repeats. For A->C and B->C, C is queued twice and emitted once, after A and B. Vertices
		// on a cycle never have all incoming edges visited, so they are left out of the result.
		while (!queue.isEmpty()) {
			Vertex<V> v = queue.removeFirst();
			if (v.isVisited()) {
				continue;
			}
			// 前导节点都已遍历
			if (!isPriorVisited(v)) {
				continue;
			}				
			
			// 可以访问 
			addNext(queue, v);				
			v.setVisited(true);
			list.add(v.value());
		}
		return list;
	}

	protected LinkedList<Vertex<V>> prepareForTopSort() {
		LinkedList<Vertex<V>> queue = new LinkedList<Vertex<V>>();
		queue.addAll(starts);
		return queue;
	}

	private boolean isPriorVisited(Vertex<V> v) {
		for (Edge<V> e : v.inComing()) {
			if (!e.isVisited()) {
				return false;
			}
		}
		return true;
	}

	protected void addNext(LinkedList<Vertex<V>> queue, Vertex<V> v) {
		for (Edge<V> e : v.outGoing()) {
			e.setVisited(true);
			Vertex<V> next = e.getTo();
			if (!next.isVisited()) {
				queue.addLast(next);
			}
		}
		
	}

	private void reset() {
		for (Edge<V> e : edges.values()) {
			e.setVisited(false);
		}
		for (Vertex<V> v : nodes.values()) {
			v.setVisited(false);
		}
	}

	public Map<String, Vertex<V>> getNodes2() {
		return Collections.unmodifiableMap(nodes);
	}
	
	public Map<String, Edge<V>> getEdges() {
		return Collections.unmodifiableMap(edges);
	}

	public Set<Vertex<V>> getEnds() {
		return Collections.unmodifiableSet(ends);
	}

	public Set<Vertex<V>> getStarts() {
		return Collections.unmodifiableSet(starts);
	}
	
}
