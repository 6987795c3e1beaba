package kd.isc.iscb.util.dt;

/**
 * A value type: narrow turns an outer value into the held (inner) form, forSave turns the inner
 * value into the form stored in a database, and forJson into the form written as JSON.
 */
public interface DataType {

	Object narrow(Object outerValue);

	Object forSave(Object innerValue);

	Object forJson(Object innerValue);
}
