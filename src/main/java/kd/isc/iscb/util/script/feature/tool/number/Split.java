/*
 * Divides a number into count parts whose sum equals the original, giving the remainder one unit
 * at a time to the first parts. Integer and Long values yield Long parts. BigDecimal values are
 * split on their unscaled value and rebuilt with the same scale. A null value gives an array of
 * nulls, and a count of one or less returns the value alone.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import java.math.BigDecimal;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class Split implements NativeFunction {

    @Override
    public String name() {
        return "split";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Number value = (Number) args[0];
        int count = ((Number) args[1]).intValue();
        if (count <= 1) {
            return new Object[] {value};
        }
        if (value == null) {
            return new Object[count];
        }
        if (value instanceof Integer) {
            return split(((Integer) value).intValue(), count);
        }
        if (value instanceof Long) {
            return split(((Long) value).longValue(), count);
        }
        if (value instanceof BigDecimal) {
            return split((BigDecimal) value, count);
        }
        throw new UnsupportedOperationException(new StringBuilder("Can't split ").append(value.getClass()).append(" value.").toString());
    }

    private Object split(BigDecimal value, int count) {
        // Splitting the unscaled value works in units of the last decimal place, e.g. 10.00 in 3
        // is 1000 → 334, 333, 333 → 3.34, 3.33, 3.33.
        Object[] tmp = split(value.unscaledValue().longValue(), count);
        for (int i = 0; i < count; i++) {
            tmp[i] = BigDecimal.valueOf(((Long) tmp[i]).longValue(), value.scale());
        }
        return tmp;
    }

    private Object[] split(long value, int count) {
        boolean isNegative = value < 0;
        if (isNegative) {
            value = -value;
        }
        long avg = value / count;
        // The magnitude is split and negated afterwards, so the larger parts stay first for
        // negative input too, e.g. -7 in 3 gives -3, -2, -2.
        int rem = (int) (value % count);
        Object[] array = new Object[count];
        for (int i = 0; i < rem; i++) {
            array[i] = avg + 1;
        }
        for (int i = rem; i < count; i++) {
            array[i] = avg;
        }
        if (isNegative) {
            for (int i = 0; i < array.length; i++) {
                array[i] = -(Long) array[i];
            }
        }
        return array;
    }

}
