/*
 * Base for collection data types. It narrows loose input into a fresh collection from
 * newCollection; the input may be a "json:"-prefixed string, any Iterable, an array or a single
 * value. It also turns a collection into element-wise JSON or save forms, and forSave writes a
 * "json:"-prefixed string that narrow can read back.
 */
package kd.isc.iscb.util.dt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.misc.Json;

public abstract class AbstractCollectionDataType implements CollectionDataType {
	private DataType elementType;

	/**
	 * Nested collection types are refused, so each element is narrowed by a non-collection element
	 * type.
	 */
	protected AbstractCollectionDataType(DataType elementType) {
		if (elementType instanceof CollectionDataType) {
			throw new UnsupportedOperationException("Element type is collection.");
		}
		this.elementType = elementType;
	}

	@Override
	public final DataType getElementType() {
		return elementType;
	}

	@Override
	public final Object narrow(Object outerValue) {
		if (outerValue == null)
			return null;
		if (outerValue instanceof String) {
			String s = (String) outerValue;
			// Only strings with the "json:" prefix are parsed: for "json:[1,2]" the text "[1,2]"
			// goes to Json.toObject, and the result is then handled like any other value; a plain
			// string falls through as one element.
			if (s.startsWith("json:")) {
				outerValue = Json.toObject(s.substring(5));
			}
		}
		// Elements go in through this collection's add, so whether they are narrowed depends on
		// newCollection; ListType's TypedArray narrows each one.
		Collection<Object> list = newCollection();
		if (outerValue instanceof Iterable<?>) {
			Iterator<?> it = ((Iterable<?>) outerValue).iterator();
			while (it.hasNext()) {
				list.add(it.next());
			}
			return list;
		} else if (outerValue instanceof Object[]) {
			for (Object v : (Object[]) outerValue) {
				list.add(v);
			}
			return list;
		} else {
			// Anything else is a single element: it is narrowed by the element type and wrapped,
			// and a null result yields an empty collection rather than null.
			Object value = getElementType().narrow(outerValue);
			if (value != null) {
				list.add(value);
			}
			return list;
		}
	}

	@Override
	public Object forJson(Object innerValue) {
		if (innerValue == null)
			return null;
		Collection<?> c = (Collection<?>) innerValue;
		ArrayList<Object> list = new ArrayList<Object>(c.size());
		for (Object o : c) {
			list.add(elementType.forJson(o));
		}
		return list;
	}

	protected abstract Collection<Object> newCollection();

	@Override
	public Object forSave(Object innerValue) {
		if (innerValue == null)
			return null;
		Collection<?> c = (Collection<?>) innerValue;
		ArrayList<Object> list = new ArrayList<Object>(c.size());
		for (Object o : c) {
			list.add(elementType.forSave(o));
		}
		return new StringBuilder("json:").append(Json.toString(list)).toString();
	}

	public String toString() {
		throw new UnsupportedOperationException(
				ResManager.loadKDString("子类应该覆盖toString()方法！", "AbstractCollectionDataType_0", "isc-iscb-util"));
	}
}
