/*
 * A Set that passes every element through its DataType's narrow before adding, looking up,
 * removing or retaining it, so inputs that narrow to the same value share one entry. Elements live
 * in a LinkedHashSet, so iteration and concat follow insertion order. The aggregates sum, max, min
 * and count skip null elements. sum chooses integer, long or decimal arithmetic from the runtime
 * class of the first non-null element and falls back to string concatenation. Iteration is
 * read-only, so every change goes through the narrowing methods.
 */
package kd.isc.iscb.util.dt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TypedSet implements Set<Object> {

	/**
	 * Default separator for concat(), which sum() also uses for non-numeric elements.
	 */
	public static final String SEPERATOR = ",";

	private DataType type;

	/**
	 * Holds values already narrowed, so it can contain null when narrow yields null, as StringType
	 * and BinaryType do for blank text.
	 */
	private LinkedHashSet<Object> list;

	public TypedSet(DataType type) {
		this.type = type;
		this.list = new LinkedHashSet<Object>();
	}

	public DataType getType() {
		return type;
	}

	/**
	 * Returns null when the set is empty or holds only nulls; for example, Integer elements {1, 2,
	 * null} give 3 and strings {"a", "b"} give "a,b".
	 */
	public Object sum() {
		if (size() == 0) {
			return null;
		}
		Object first = findOne();
		if (first == null) {
			return null;
		}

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

	/**
	 * Returns the first non-null element in insertion order; sum uses it to pick the arithmetic.
	 */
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
	 * A null element still takes a slot, so {"a", null, "b"} yields "a,,b"; the separator goes
	 * between elements only, never before the first.
	 */
	public String concat(String seperator) {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		for (Object o : this) {
			if (i++ > 0) {
				sb.append(seperator);
			}
			if (o != null) {
				sb.append(o);
			}
		}

		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public Object max() {
		if (size() == 0) {
			return null;
		}

		Iterator<?> it = list.iterator();
		Comparable c = null;
		while (it.hasNext()) {
			c = (Comparable) it.next();
			if (c != null) {
				break;
			}
		}

		while (it.hasNext()) {
			Comparable o = (Comparable) it.next();
			if (o != null && o.compareTo(c) > 0) {
				c = o;
			}
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	public Object min() {
		if (size() == 0) {
			return null;
		}

		Iterator<?> it = list.iterator();
		Comparable c = null;
		while (it.hasNext()) {
			c = (Comparable) it.next();
			if (c != null) {
				break;
			}
		}

		while (it.hasNext()) {
			Comparable o = (Comparable) it.next();
			if (o != null && o.compareTo(c) < 0) {
				c = o;
			}
		}
		return c;
	}

	/**
	 * Counts only non-null elements, so a set of size 3 holding one null gives 2.
	 */
	public int count() {
		if (size() == 0) {
			return 0;
		}
		int i = 0;
		for (Object o : this) {
			if (o != null) {
				++i;
			}
		}
		return i;
	}

	/**
	 * The argument is narrowed so it matches the stored form; since the backing set keeps no two
	 * equal elements, the result is 0 or 1.
	 */
	public int count(Object o) {
		if (size() == 0) {
			return 0;
		}

		// 收窄数据
		o = type.narrow(o);

		int i = 0;
		for (Object e : this) {
			if (e != null && e.equals(o)) {
				i++;
			}
		}

		return i;
	}

	/**
	 * A null argument counts as included; each element is checked through contains, so it is
	 * narrowed first.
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
		return contains(o);
	}

	/**
	 * Starts from zero and skips nulls; every non-null element must be a BigDecimal for the cast
	 * to succeed.
	 */
	private BigDecimal sumd() {
		BigDecimal sum = new BigDecimal(0);
		for (Object o : this) {
			if (o != null)
				sum = sum.add((BigDecimal) o);
		}
		return sum;
	}

	/**
	 * Uses int arithmetic, so a total beyond Integer.MAX_VALUE wraps around.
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

	/**
	 * Narrowing first makes the stored form canonical; with a StringType, adding " a " and then
	 * "a" stores "a" once and the second call returns false.
	 */
	public boolean add(Object o) {
		// 收窄数据
		o = type.narrow(o);

		return list.add(o);
	}

	/**
	 * Each element goes through add so it is narrowed; returns true if at least one element was
	 * new.
	 */
	public boolean addAll(Collection<? extends Object> c) {
		boolean changed = false;
		for (Object o : c) {
			changed |= add(o);
		}
		return changed;
	}

	public void clear() {
		list.clear();
	}

	public boolean contains(Object o) {
		// 收窄数据
		o = type.narrow(o);
		return list.contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		for (Object o : c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * The unmodifiable view makes Iterator.remove throw UnsupportedOperationException, so removals
	 * must go through remove(), which narrows.
	 */
	public Iterator<Object> iterator() {
		return Collections.unmodifiableSet(list).iterator();
	}

	public boolean remove(Object o) {
		// 收窄数据
		o = type.narrow(o);
		return list.remove(o);
	}

	public boolean removeAll(Collection<?> c) {
		boolean changed = false;
		for (Object o : c) {
			changed |= remove(o);
		}
		return changed;
	}

	/**
	 * Narrows the argument's elements into a temporary list so that retention compares stored
	 * forms; the local list shadows the field, hence this.list.
	 */
	public boolean retainAll(Collection<?> c) {
		ArrayList<Object> list = new ArrayList<Object>(c.size());
		for (Object o : c) {
			list.add(type.narrow(o));
		}
		return this.list.retainAll(list);
	}

	public int size() {
		return list.size();
	}

	public Object[] toArray() {
		return list.toArray();
	}

	public <T> T[] toArray(T[] array) {
		return list.toArray(array);
	}

	public String toString() {
		return list.toString();
	}

	/**
	 * Requires the exact class TypedSet and an equal DataType, then equal sizes and every element
	 * of this set present in the other.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj.getClass() != TypedSet.class) {
			return false;
		}

		TypedSet o = (TypedSet) obj;
		if (!type.equals(o.type)) {
			return false;
		}

		LinkedHashSet<Object> lb = o.list;
		LinkedHashSet<Object> la = this.list;

		if (la.size() != lb.size()) {
			return false;
		}

		for (Object a : la) {
			if (!lb.contains(a)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Derived from the elements alone; the DataType does not contribute.
		return list.hashCode();
	}

}
