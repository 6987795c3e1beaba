/*
 * List data type whose narrowed values are TypedArray instances, which narrow each element as it
 * is added.
 */
package kd.isc.iscb.util.dt;

import java.util.Collection;

public final class ListType extends AbstractCollectionDataType {

	public ListType(DataType elementType) {
		super(elementType);
	}

	@Override
	protected Collection<Object> newCollection() {
		return new TypedArray(getElementType());
	}

	public String toString() {
		return new StringBuilder("List(").append(getElementType()).append(")").toString();
	}

}
