/*
 * Reads one calendar field from a date for scripts, under the function name part. call takes the
 * date from the first argument and the field selector from the second, defaulting to milliseconds.
 * get maps the selector to a Calendar field in the default time zone and locale. A value that is
 * not a Date is ignored, so the current time is read instead.
 */
package kd.isc.iscb.util.script.feature.tool.date;

import java.util.Calendar;
import java.util.Date;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

/**
 * 获取日期中的基数部分
 *
 */
public class DatePart implements NativeFunction {
    /**
     * Single shared instance; the constructor is private and the class holds no state.
     */
    public static final DatePart INS = new DatePart();

    private DatePart() {
    }

    @Override
    public String name() {
        return "part";
    }

    @Override
    public String toString(){
        return name();
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object v = args[0];
        Object type = getType(args);
        return get(v, type);
    }

    /**
     * The selector is matched by reference identity against the DateToolKit constants, so only
     * those exact objects select a field; anything else falls through to the exception below.
     */
    public static int get(Object v, Object type) {
        Calendar date = Calendar.getInstance();
        if (v instanceof Date) {
            date.setTime((Date) v);
        }

        if (type == DateToolKit.DAY) {
            return date.get(Calendar.DATE);
        } else if (type == DateToolKit.HOUR) {
            return date.get(Calendar.HOUR_OF_DAY);
        } else if (type == DateToolKit.MINUTE) {
            return date.get(Calendar.MINUTE);
        } else if (type == DateToolKit.SECOND) {
            return date.get(Calendar.SECOND);
        } else if (type == DateToolKit.MILLISECOND) {
            return date.get(Calendar.MILLISECOND);
        } else if (type == DateToolKit.MONTH) {
            return date.get(Calendar.MONTH) + 1; // Calendar 月份是从0开始计算
        } else if (type == DateToolKit.DAY_OF_WEEK) {
            return date.get(Calendar.DAY_OF_WEEK);
        } else if (type == DateToolKit.YEAR) {
            return date.get(Calendar.YEAR);
        } else if (type == DateToolKit.WEEK_OF_YEAR) {
            return date.get(Calendar.WEEK_OF_YEAR);
        } else if (type == DateToolKit.WEEK_OF_MONTH) {
            return date.get(Calendar.WEEK_OF_MONTH);
        } else if (type == DateToolKit.DAY_OF_YEAR) {
            return date.get(Calendar.DAY_OF_YEAR);
        } else if (type == DateToolKit.QUARTER) {
            // Quarter comes from the zero-based month: August is 7, 7 / 3 = 2, plus 1 gives
            // quarter 3.
            return (date.get(Calendar.MONTH) / 3) + 1;
        }
        throw new UnsupportedOperationException(String.format(ResManager.loadKDString(
                "DatePart 函数不支持：%s",
                "DatePart_1",
                "isc-iscb-util",
                new Object[0]), D.s(type)));
    }

    private Object getType(Object[] args) {
        if (args.length > 1) {
            return args[1];
        }
        return DateToolKit.MILLISECOND;
    }
}
