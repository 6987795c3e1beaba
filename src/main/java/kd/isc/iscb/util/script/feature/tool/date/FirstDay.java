/*
 * Returns the start of the period that contains a date, as a java.sql.Date, for the script
 * function firstDay. call passes the first argument as the date and the second as the period
 * selector, defaulting to month. calc first truncates the time of day to midnight, then moves the
 * day and month fields to suit the period. A null date means the current time, and any other
 * non-Date value is rejected.
 */
package kd.isc.iscb.util.script.feature.tool.date;

import java.util.Calendar;
import java.util.Date;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

public class FirstDay implements NativeFunction {

    /**
     * Stateless shared instance.
     */
    public static final FirstDay INS = new FirstDay();

    private FirstDay() {
    }

    @Override
    public String name() {
        return "firstDay";
    }

    @Override
    public String toString(){
        return name();
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // firstDay(date,type)
        Object type = getType(args);
        Object v = args[0];
        return calc(v, type);
    }

    public static Date calc(Object v, Object type) {
        // 创建Calendar对象
        Calendar date = Calendar.getInstance();
        // 如果日期参数值是合法的
        if (v instanceof Date) {
            date.setTime((Date) v);
        } else if (v != null) {
            String s = String.format(ResManager.loadKDString(
                    "日期参数值类型不符合要求，请使用T(s)函数转换后再传入或直接传入NULL使用当前时间。参数值（%1$s）的类型是：%2$s。",
                    "FirstDay_3",
                    "isc-iscb-util",
                    new Object[0]), v, v.getClass().getName());
            throw new IllegalArgumentException(s);
        }
        // 本日0点0时0分0秒
        // 毫秒清零
        date.set(Calendar.MILLISECOND, 0);
        // 秒清零
        date.set(Calendar.SECOND, 0);
        // 分钟清零
        date.set(Calendar.MINUTE, 0);
        // 小时清零
        date.set(Calendar.HOUR_OF_DAY, 0);
        // Selectors are compared by identity with the DateToolKit constants. A selector that
        // matches none of them, even one that only looks equal, ends in the exception at the
        // bottom.
        if (type == DateToolKit.MONTH) {// 月
            // 天数清为1，返回
            date.set(Calendar.DAY_OF_MONTH, 1);
            return new java.sql.Date(date.getTime().getTime());
        } else if (type == DateToolKit.WEEK) {// 周
            // dw 1 SUNDAY
            int dw = date.get(Calendar.DAY_OF_WEEK);
            // 获取几日
            int da = date.get(Calendar.DAY_OF_MONTH);
            // 先获取 与周间的间隔天数
            int d = da - dw + 1;
            // 小于1的天数由Calendar顺延到上个月
            date.set(Calendar.DAY_OF_MONTH, d);
            // Example: Wednesday the 10th has DAY_OF_WEEK 4, so d = 10 - 4 + 1 = 7, the Sunday
            // before. Tuesday the 2nd gives d = 0, which becomes the last day of the previous
            // month.
            return new java.sql.Date(date.getTime().getTime());
        } else if (type == DateToolKit.YEAR) {// 年
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.MONTH, 0);
            return new java.sql.Date(date.getTime().getTime());
        } else if (type == DateToolKit.QUARTER) {// 季
            // 计算季度首月
            int month = date.get(Calendar.MONTH);
            // Example: November is month 10, and 10 / 3 * 3 = 9, so the quarter starts on 1
            // October.
            month = (month / 3) * 3;
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.MONTH, month);
            return new java.sql.Date(date.getTime().getTime());
        } else if (type == DateToolKit.HALFYEAR) {// 半年
            // 计算半年首月
            int month = date.get(Calendar.MONTH);
            // Example: August is month 7, and 7 / 6 * 6 = 6, so the half-year starts on 1 July.
            month = (month / 6) * 6;
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.MONTH, month);
            return new java.sql.Date(date.getTime().getTime());
        } else if (type == DateToolKit.DAY) {
            return new java.sql.Date(date.getTime().getTime());
        } else {
            throw new UnsupportedOperationException(D.s(type));
        }
    }

    private Object getType(Object[] args) {
        if (args.length > 1) {
            return args[1];
        }
        return DateToolKit.MONTH;
    }
}
