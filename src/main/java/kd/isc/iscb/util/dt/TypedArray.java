/*
 * List that narrows every value through its DataType before storing it or comparing against it, so
 * the backing ArrayList holds only narrowed values. Writes go through add, set and their
 * index-taking forms. Iterators, list iterators and subList are read-only views, so nothing can
 * bypass narrowing. On top of List it offers sum, max, min, count and concat, each of which skips
 * null elements.
 */
package kd.isc.iscb.util.dt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kd.isc.iscb.util.script.feature.op.compare.StrictEquals;

public final class TypedArray implements List<Object> {

	public static final String SEPERATOR = ",";
	private DataType type;
	private ArrayList<Object> list;

	public TypedArray(DataType type) {
		this.type = type;
		this.list = new ArrayList<Object>();
	}

	public DataType getType() {
		return type;
	}

	/**
	 * The first non-null element decides the arithmetic: Integer, Long or BigDecimal is summed,
	 * and anything else is concatenated. Mixed element classes make the casts in sumi, suml or
	 * sumd throw ClassCastException, and an empty or all-null array gives null.
	 */
	public Object sum() {
		if (this.size() == 0)
			return null;
		Object first = findOne();
		if (first == null)
			return null;
		if (first instanceof Integer) {
			return sumi();
		}
		if (first instanceof Long) {
			return suml();
		}
		if (first instanceof BigDecimal) {
			return sumd();
		}
		return concat();
	}

	private Object findOne() {
		for (Object v : list) {
			if (v != null)
				return v;
		}
		return null;
	}

	public String concat() {
		return concat(SEPERATOR);
	}

	/**
	 * A null keeps its slot as empty text: [a, null, b] gives "a,,b".
	 */
	public String concat(String seperator) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Object o : this) {
			if (i++ > 0)
				sb.append(seperator);
			if (o != null)
				sb.append(o);
		}
		return sb.toString();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object max() {
		if (size() == 0)
			return null;
		int i = 0;
		Comparable c = null;
		while (i < size()) {
			c = (Comparable) this.get(i++);
			if (c != null)
				break;
		}
		while (i < size()) {
			Comparable o = (Comparable) this.get(i++);
			if (o == null)
				continue;
			if (o.compareTo(c) > 0)
				c = o;
		}
		return c;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object min() {
		if (size() == 0)
			return null;
		int i = 0;
		Comparable c = null;
		while (i < size()) {
			c = (Comparable) this.get(i++);
			if (c != null)
				break;
		}
		while (i < size()) {
			Comparable o = (Comparable) this.get(i++);
			if (o == null)
				continue;
			if (o.compareTo(c) < 0)
				c = o;
		}
		return c;
	}

	public int count() {
		if (size() == 0)
			return 0;
		int i = 0;
		for (Object o : this) {
			if (o != null)
				i++;
		}
		return i;
	}

	/**
	 * The probe is narrowed first so that it is compared in the same form as the stored elements;
	 * null elements never match.
	 */
	public int count(Object o) {
		if (size() == 0) {
			return 0;
		}
		o = type.narrow(o);
		int i = 0;
		for (Object e : this) {
			if (e != null && e.equals(o))
				i++;
		}
		return i;
	}

	/**
	 * A null collection counts as included; each member is narrowed and looked up by contains.
	 */
	public boolean includes(Collection<?> c) {
		if (c == null)
			return true;
		for (Object o : c) {
			if (!contains(o))
				return false;
		}
		return true;
	}

	public boolean includes(Object[] c) {
		if (c == null)
			return true;
		for (Object o : c) {
			if (!contains(o))
				return false;
		}
		return true;
	}

	public boolean exists(Object o) {
		return this.contains(o);
	}

	private BigDecimal sumd() {
		BigDecimal sum = new BigDecimal(0);
		for (Object o : this) {
			if (o != null)
				sum = sum.add((BigDecimal) o);
		}
		return sum;
	}

	/**
	 * Plain int addition: a total beyond Integer.MAX_VALUE wraps around without error.
	 */
	private int sumi() {
		int sum = 0;
		for (Object o : this) {
			if (o != null)
				sum += (Integer) o;
		}
		return sum;
	}

	private long suml() {
		long sum = 0;
		for (Object o : this) {
			if (o != null)
				sum += (Long) o;
		}
		return sum;
	}

	@Override
	public boolean add(Object o) {
		o = type.narrow(o);
		list.add(o);
		return true;
	}

	@Override
	public void add(int index, Object o) {
		o = type.narrow(o);
		list.add(index, o);
	}

	public boolean addAll(Collection<? extends Object> c) {
		for (Object o : c) {
			this.add(o);
		}
		return true;
	}

	/**
	 * The index advances per element to keep c's order: inserting [x, y] at 1 into [a, b] gives
	 * [a, x, y, b].
	 */
	@Override
	public boolean addAll(int index, Collection<? extends Object> c) {
		for (Object o : c) {
			this.add(index++, o);
		}
		return true;
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public boolean contains(Object o) {
		o = type.narrow(o);
		return list.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object o : c) {
			if (!this.contains(o))
				return false;
		}
		return true;
	}

	@Override
	public Object get(int index) {
		// No narrowing on read, since stored values were narrowed on the way in.
		return list.get(index);
	}

	@Override
	public int indexOf(Object o) {
		o = type.narrow(o);
		return list.indexOf(o);
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public Iterator<Object> iterator() {
		// Read-only view: removing through the iterator throws UnsupportedOperationException.
		return Collections.unmodifiableList(list).iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		o = type.narrow(o);
		return list.lastIndexOf(o);
	}

	@Override
	public ListIterator<Object> listIterator() {
		return Collections.unmodifiableList(list).listIterator();
	}

	@Override
	public ListIterator<Object> listIterator(int index) {
		return Collections.unmodifiableList(list).listIterator(index);
	}

	@Override
	public boolean remove(Object o) {
		o = type.narrow(o);
		return list.remove(o);
	}

	@Override
	public Object remove(int index) {
		return list.remove(index);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean changed = false;
		for (Object o : c) {
			// Every occurrence goes, not only the first.
			while (this.remove(o))
				changed = true;
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		// Narrows c's members so they match stored values under the equals test in
		// ArrayList.retainAll.
		ArrayList<Object> list = new ArrayList<Object>(c.size());
		for (Object o : c) {
			list.add(type.narrow(o));
		}
		return this.list.retainAll(list);
	}

	@Override
	public Object set(int index, Object o) {
		o = type.narrow(o);
		return list.set(index, o);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public List<Object> subList(int from, int to) {
		// Read-only view like iterator(), so no value enters the list without narrowing.
		return Collections.unmodifiableList(list.subList(from, to));
	}

	@Override
	public Object[] toArray() {
		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return list.toArray(array);
	}

	public String toString() {
		return list.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only to another TypedArray with an equal type, the same size, and elements that
		// are pairwise equal by StrictEquals.equals; hashCode comes from the backing list alone.
		if (obj == null)
			return false;
		if (obj.getClass() != TypedArray.class)
			return false;
		TypedArray o = (TypedArray) obj;
		if (!type.equals(o.type))
			return false;
		ArrayList<Object> lb = o.list;
		ArrayList<Object> la = list;
		if (la.size() != lb.size())
			return false;
		for (int i = 0; i < lb.size(); i++) {
			if (!StrictEquals.equals(la.get(i), lb.get(i)))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}
}
