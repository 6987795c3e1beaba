package kd.isc.iscb.util.data;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * A list that holds each element once and only grows by add. After fix() it is read-only.
 */
public class UniqueList<E> extends AbstractList<E> {
	private final ArrayList<E> list;
	private boolean fixed;

	public UniqueList(int capacity) {
		this.list = new ArrayList<E>(capacity);
	}

	/**
	 * Returns false, leaving the list as it is, when the element is already present.
	 */
	@Override
	public boolean add(E e) {
		if (fixed) {
			throw new UnsupportedOperationException();
		}
		if (list.contains(e)) {
			return false;
		}
		return list.add(e);
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	public void fix() {
		this.fixed = true;
	}
}
