package kd.isc.iscb.util.flow.core.i.model;

/**
 * A behaviour added to a node, applied when the node compiles. Patterns apply in ascending order,
 * then by name; two patterns sharing a mutex key cannot sit on one node.
 */
public abstract class Pattern implements Comparable<Pattern> {
	private int order;
	private String name;
	private String[] mutex;

	protected Pattern(int order, String name, String... mutex) {
		this.order = order;
		this.name = name;
		this.mutex = mutex;
	}

	public String getName() {
		return name;
	}

	public String[] getMutex() {
		return mutex;
	}

	public abstract void apply(NodeImpl node);

	@Override
	public int compareTo(Pattern o) {
		if (order != o.order) {
			return order < o.order ? -1 : 1;
		}
		return name.compareTo(o.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
