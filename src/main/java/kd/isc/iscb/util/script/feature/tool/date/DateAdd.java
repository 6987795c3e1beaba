package kd.isc.iscb.util.script.feature.tool.date;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic of the + and - operators. The result has the class of the given date when it is
 * a java.sql Timestamp, Date or Time, and is a java.util.Date otherwise.
 */
public final class DateAdd {

    private DateAdd() {
    }

    public static Date calc(Date d, TimeSpan t) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MONTH, t.getMonths());
        c.add(Calendar.DATE, t.getDays());
        return newDate(d, c.getTimeInMillis() + t.getMillis());
    }

    /**
     * Adds the time of day of t, read in the local time zone.
     */
    public static Date calc(Date d, Time t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        long millis = c.get(Calendar.HOUR_OF_DAY) * 3600000L + c.get(Calendar.MINUTE) * 60000L
                + c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND);
        return calc(d, millis);
    }

    public static Date calc(Date d, long millis) {
        return newDate(d, d.getTime() + millis);
    }

    private static Date newDate(Date like, long time) {
        if (like instanceof Timestamp) {
            return new Timestamp(time);
        } else if (like instanceof java.sql.Date) {
            return new java.sql.Date(time);
        } else if (like instanceof Time) {
            return new Time(time);
        }
        return new Date(time);
    }
}
