package kd.isc.iscb.util.g;

/**
 * An edge of Graph. Creating it registers it on both vertices.
 */
public class Edge<V> {
	private final Vertex<V> to;
	private boolean visited;

	public Edge(Vertex<V> from, Vertex<V> to, Object data) {
		this.to = to;
		from.addOutGoing(this);
		to.addInComing(this);
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public Vertex<V> getTo() {
		return to;
	}
}
