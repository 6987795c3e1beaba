package kd.isc.iscb.util.script.feature.tool.data;

/**
 * A container that is only put into (a <+ v) and taken from (a +> x), one item at a time.
 */
public interface RestrictedList {

	void put(Object value);

	/**
	 * The next item, removed from the container; null when it is empty.
	 */
	Object take();
}
