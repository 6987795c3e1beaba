package kd.isc.iscb.util.script.feature.tool.data;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * First in, first out.
 */
public class QueueProxy<T> extends AbstractCollection<T> implements RestrictedList {

	private final ArrayDeque<T> items = new ArrayDeque<T>();

	@Override
	public boolean add(T e) {
		return items.offer(e);
	}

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
