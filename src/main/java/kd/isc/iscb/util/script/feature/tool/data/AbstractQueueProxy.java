/*
 * Adapts a Queue to both a Java collection and a RestrictedList: add and put offer to the queue,
 * take polls it, and size and iteration pass straight through. A subclass chooses only the queue,
 * whose ordering fixes what take returns.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Queue;

/**
 * A RestrictedList over a queue; the queue's order decides what take gives.
 */
abstract class AbstractQueueProxy<T> extends AbstractCollection<T> implements RestrictedList {

	private final Queue<T> items;

	AbstractQueueProxy(Queue<T> items) {
		this.items = items;
	}

	@Override
	public boolean add(T e) {
		return items.offer(e);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void put(Object value) {
		// The cast is unchecked, so the queue's own rules decide which values it accepts.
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
