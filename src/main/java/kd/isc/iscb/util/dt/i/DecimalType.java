/*
 * A numeric type with precision and scale: narrow converts the value with D.n and then rounds it
 * to the configured scale.
 */
package kd.isc.iscb.util.dt.i;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.isc.iscb.util.dt.D;

public final class DecimalType extends AbstractSimpleDataType {

	private int precision;
	private int scale;

	public static DecimalType getType(int precision, int scale) {
		return new DecimalType(precision, scale);
	}

	public DecimalType(int precision, int scale) {
		this.precision = precision;
		this.scale = scale;
	}

	public Object narrow(Object value) {
		if (value == null) {
			return null;
		}

		BigDecimal d = D.n(value);
		d = adjustScale(value, d);

		return d;
	}

	public String toString() {
		// A precision of zero or less prints plain "decimal"; precision 18 with scale 4 prints
		// "decimal(18,4)".
		if (precision > 0) {
			return new StringBuilder("decimal(").append(precision).append(",").append(scale).append(")").toString();
		}
		return "decimal";
	}

	private BigDecimal adjustScale(Object value, BigDecimal d) {
		// A negative scale leaves d unchanged; otherwise the value is rounded HALF_UP, so with
		// scale 2, 1.005 becomes 1.01 and 3 becomes 3.00.
		if (scale >= 0 && d.scale() != scale) {
			return d.setScale(scale, RoundingMode.HALF_UP);
		}
		return d;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

}
