/*
 * Script function NewArray, which builds an array from its first argument and can convert every
 * element to the java.sql.Types code given as the second argument. A Collection is spread into
 * elements, and any other value becomes a one-element array. Without a type the Object[] is
 * returned; each supported type has a helper that converts element by element through D.
 */
package kd.isc.iscb.util.script.feature.misc.data;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

public class NewArray implements NativeFunction {

    @Override
    public String name() {
        return "NewArray";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // Only args[0] is spread. An Object[] is not a Collection, so it becomes the single
        // element of a new array.
        Object[] array = toArray(args);
        if (args.length == 1) {
            //不指定数据类型，直接创建 Object[]
            return array;
        }
        // The code is read through D.i; for example NewArray(list, Types.VARCHAR) yields a
        // String[] filled by D.s, and a code outside the five cases throws.
        int type = D.i(args[1]);
        switch (type) {
        case Types.BIGINT:
            // BIGINT and INTEGER give primitive long[] and int[] arrays, while the other three
            // types give object arrays.
            return toLongArray(array);
        case Types.INTEGER:
            return toIntegerArray(array);
        case Types.VARCHAR:
            return toStringArray(array);
        case Types.TIMESTAMP:
            return toDateTimeArray(array);
        case Types.DECIMAL:
            return toBigDecimalArray(array);
        }
        throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持转换为指定的数据类型（%s），合法的数据类型是：BIGINT、INTEGER、VARCHAR、TIMESTAMP、DECIMAL。", "NewArray_2", "isc-iscb-util"), type));
    }

    private Object toBigDecimalArray(Object[] array) {
        BigDecimal[] values = new BigDecimal[array.length];
        for (int i = 0; i < array.length; i++) {
            values[i] = D.n(array[i]);
        }
        return values;
    }

    private Object toDateTimeArray(Object[] array) {
        Timestamp[] values = new Timestamp[array.length];
        for (int i = 0; i < array.length; i++) {
            values[i] = D.t(array[i]);
        }
        return values;
    }

    private Object toStringArray(Object[] array) {
        String[] values = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            values[i] = D.s(array[i]);
        }
        return values;
    }

    private Object toIntegerArray(Object[] array) {
        int[] values = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            values[i] = D.i(array[i]);
        }
        return values;
    }

    private Object toLongArray(Object[] array) {
        long[] values = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            values[i] = D.l(array[i]);
        }
        return values;
    }

    private Object[] toArray(Object[] args) {
        Object value = args[0];
        if (value instanceof Collection) {
            return ((Collection<?>)value).toArray();
        }
        return new Object[] {
                value
        };
    }
}
