package kd.isc.iscb.util.script.feature.tool.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;

public class DateToolKitTest {

	private static final Timestamp D = Timestamp.valueOf("2024-08-15 10:20:30.5");

	private static Object eval(String script) {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("d", D);
		vars.put("e", Timestamp.valueOf("2024-01-31 00:00:00"));
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(vars));
	}

	@Test
	public void parts() {
		Calendar c = Calendar.getInstance();
		c.setTime(D);
		assertEquals(Arrays.asList(2024, 3, 8, c.get(Calendar.WEEK_OF_YEAR), c.get(Calendar.WEEK_OF_MONTH), 228, 15, 5,
				10, 20, 30, 500, 500),
				eval("[Date.part(d, Date.YEAR), Date.part(d, Date.QUARTER), Date.part(d, Date.MONTH),"
						+ " Date.part(d, Date.WEEK_OF_YEAR), Date.part(d, Date.WEEK_OF_MONTH), Date.part(d, Date.DAY_OF_YEAR),"
						+ " Date.part(d, Date.DAY), Date.part(d, Date.DAY_OF_WEEK), Date.part(d, Date.HOUR),"
						+ " Date.part(d, Date.MINUTE), Date.part(d, Date.SECOND), Date.part(d, Date.MILLISECOND), Date.part(d)]"));
		try {
			eval("Date.part(d, 'YEAR')");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("DatePart"));
		}
	}

	@Test
	public void firstDays() {
		assertEquals(Arrays.asList(Date.valueOf("2024-08-01"), Date.valueOf("2024-08-01"), Date.valueOf("2024-08-11"),
				Date.valueOf("2024-07-01"), Date.valueOf("2024-07-01"), Date.valueOf("2024-01-01")),
				eval("[Date.firstDay(d), Date.firstDay(d, Date.MONTH), Date.firstDay(d, Date.WEEK),"
						+ " Date.firstDay(d, Date.QUARTER), Date.firstDay(d, Date.HALFYEAR), Date.firstDay(d, Date.YEAR)]"));
	}

	@Test
	public void spans() {
		assertEquals(Arrays.asList(Timestamp.valueOf("2024-08-16 11:20:30.5"), Timestamp.valueOf("2024-07-15 10:20:30.5"),
				Timestamp.valueOf("2024-08-08 10:20:30.5"), 86400000L),
				eval("[d + (Date.DAY + Date.HOUR), d - Date.MONTH, -Date.WEEK + d, (d + Date.DAY) - d]"));
	}

	@Test
	public void monthEndAndDaysAfterMonths() {
		// months first, then days: Jan 31 + 1 month is Feb 29, one more day is Mar 1
		assertEquals(Arrays.asList(Timestamp.valueOf("2024-02-29 00:00:00"), Timestamp.valueOf("2024-03-01 00:00:00")),
				eval("[e + Date.MONTH, e + (Date.DAY + Date.MONTH)]"));
	}
}
