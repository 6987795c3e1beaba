/*
 * An unbounded string type that accepts only character sequences and numbers and converts them
 * with toString without trimming. Any other value raises an IllegalArgumentException whose
 * localized message names its class and value.
 */
package kd.isc.iscb.util.dt.i;

import kd.bos.dataentity.resource.ResManager;

/**
 * 字符串类型。字符串类型没有长度限制
 *
 */
public final class StringType2 extends AbstractSimpleDataType {

	public StringType2() {
	}

	public Object narrow(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		throw new IllegalArgumentException(
				String.format(ResManager.loadKDString("数据类型是“%1$s”，不能作为字符串类型赋值。数据是：%2$s", "StringType2_2", "isc-iscb-util"),
						value.getClass().getName(), value));
	}

	@Override
	public String toString() {
		return "string";
	}

}
