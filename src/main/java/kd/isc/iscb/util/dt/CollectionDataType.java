package kd.isc.iscb.util.dt;

/**
 * A type whose values are collections of one element type.
 */
public interface CollectionDataType extends DataType {

	DataType getElementType();
}
