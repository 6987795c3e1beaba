/*
 * A data type for binary values held in memory as text. narrow turns byte arrays into a string
 * with Hex.encode and turns other values into trimmed strings, with blank text becoming null.
 * forSave turns that string back into bytes with Hex.decode for storage.
 */
package kd.isc.iscb.util.dt.i;

public final class BinaryType extends AbstractSimpleDataType {

    private int max_length;

    public BinaryType(int max_length) {
        this.max_length = max_length;
    }

    @Override
    public Object narrow(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return Hex.encode((byte[]) value);
        }
        String s = value.toString().trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * 用于保存的数据类型，二进制字段存储的是byte[]
     *
     * @param innerValue 内部存储数据
     * @return 外部存储数据
     */
    public Object forSave(Object innerValue) {
        if (innerValue == null) {
            return null;
        }
        return Hex.decode((String) innerValue);
    }

    public int getMaxLength() {
        return max_length;
    }

    public String toString() {
        // A length of zero or less means unbounded and prints "blob"; a length of 100 prints
        // "varbinary(100)".
        return max_length <= 0 ? "blob" : new StringBuilder("varbinary(").append(max_length).append(")").toString();
    }
}
