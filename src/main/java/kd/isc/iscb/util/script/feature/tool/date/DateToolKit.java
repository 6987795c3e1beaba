package kd.isc.iscb.util.script.feature.tool.date;

import kd.isc.iscb.util.script.core.AbstractToolKit;
import kd.isc.iscb.util.script.util.DummyIdentifier;

/**
 * The date functions part and firstDay, and the date parts they take, reached as Date.YEAR and so
 * on. The parts that are lengths of time are TimeSpans, so a date plus Date.DAY is the next day.
 * The parts are matched by identity.
 */
public class DateToolKit extends AbstractToolKit {

    public static final TimeSpan YEAR = new TimeSpan("YEAR", 12, 0, 0);
    public static final TimeSpan HALFYEAR = new TimeSpan("HALFYEAR", 6, 0, 0);
    public static final TimeSpan QUARTER = new TimeSpan("QUARTER", 3, 0, 0);
    public static final TimeSpan MONTH = new TimeSpan("MONTH", 1, 0, 0);
    public static final TimeSpan WEEK = new TimeSpan("WEEK", 0, 7, 0);
    public static final TimeSpan DAY = new TimeSpan("DAY", 0, 1, 0);
    public static final TimeSpan HOUR = new TimeSpan("HOUR", 0, 0, 3600000L);
    public static final TimeSpan MINUTE = new TimeSpan("MINUTE", 0, 0, 60000L);
    public static final TimeSpan SECOND = new TimeSpan("SECOND", 0, 0, 1000L);
    public static final TimeSpan MILLISECOND = new TimeSpan("MILLISECOND", 0, 0, 1L);
    public static final Object DAY_OF_WEEK = new DummyIdentifier("DAY_OF_WEEK");
    public static final Object DAY_OF_YEAR = new DummyIdentifier("DAY_OF_YEAR");
    public static final Object WEEK_OF_YEAR = new DummyIdentifier("WEEK_OF_YEAR");
    public static final Object WEEK_OF_MONTH = new DummyIdentifier("WEEK_OF_MONTH");

    public DateToolKit() {
        register(DatePart.INS);
        register(FirstDay.INS);
        register(YEAR);
        register(HALFYEAR);
        register(QUARTER);
        register(MONTH);
        register(WEEK);
        register(DAY);
        register(HOUR);
        register(MINUTE);
        register(SECOND);
        register(MILLISECOND);
        register(DAY_OF_WEEK);
        register(DAY_OF_YEAR);
        register(WEEK_OF_YEAR);
        register(WEEK_OF_MONTH);
    }

    @Override
    public boolean isFor(Object object) {
        return false;
    }

}
