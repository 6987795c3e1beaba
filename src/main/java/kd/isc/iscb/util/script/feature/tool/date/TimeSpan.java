package kd.isc.iscb.util.script.feature.tool.date;

import kd.isc.iscb.util.script.core.Negatable;

/**
 * A length of time to add to a date: months, days and milliseconds, each added on the calendar
 * in that order, so a month is a calendar month and a day a calendar day.
 */
public final class TimeSpan implements Negatable {

    private final String name;
    private final int months;
    private final int days;
    private final long millis;

    private TimeSpan(int months, int days, long millis) {
        this(null, months, days, millis);
    }

    /**
     * @param name the text of a named span, such as DateToolKit.DAY
     */
    TimeSpan(String name, int months, int days, long millis) {
        this.name = name;
        this.months = months;
        this.days = days;
        this.millis = millis;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    public long getMillis() {
        return millis;
    }

    public static TimeSpan add(TimeSpan a, TimeSpan b) {
        return new TimeSpan(a.months + b.months, a.days + b.days, a.millis + b.millis);
    }

    @Override
    public TimeSpan negate() {
        return new TimeSpan(-months, -days, -millis);
    }

    @Override
    public String toString() {
        if (name != null) {
            return name;
        }
        return months + " months " + days + " days " + millis + " ms";
    }
}
