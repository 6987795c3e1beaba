package kd.isc.iscb.util.script.feature.tool.data;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Takes the smallest item first, by natural order. It iterates in no particular order.
 */
public class HeapProxy<T extends Comparable<? super T>> extends AbstractCollection<T> implements RestrictedList {

	private final PriorityQueue<T> items = new PriorityQueue<T>();

	@Override
	public boolean add(T e) {
		return items.offer(e);
	}

	/**
	 * The value must be Comparable with the items already held.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void put(Object value) {
		add((T) value);
	}

	@Override
	public Object take() {
		return items.poll();
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	@Override
	public int size() {
		return items.size();
	}
}
