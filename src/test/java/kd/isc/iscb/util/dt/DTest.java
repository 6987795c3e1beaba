/*
 * Pins down how D turns loose input into strings, numbers, booleans and timestamps, including the
 * failure on an unknown boolean word.
 */
package kd.isc.iscb.util.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;

public class DTest {

	@Test
	public void conversions() {
		assertNull(D.s("  "));
		// Blank text becomes null, and scientific notation is written out plainly, so 1E+2 becomes
		// 100.
		assertEquals("100", D.s(new BigDecimal("1E+2")));
		assertEquals(1, D.i("true"));
		assertEquals(12, D.i(" 12 "));
		// l truncates 5.9 to 5 rather than rounding it, and n drops the thousands separator.
		assertEquals(5L, D.l(5.9));
		assertEquals(new BigDecimal("1234.5"), D.n("1,234.5"));
		assertTrue(D.x("同意"));
		assertFalse(D.x("off"));
	}

	@Test(expected = IscBizException.class)
	public void unknownBooleanWordFails() {
		D.x("maybe");
	}

	@Test
	public void dates() {
		Timestamp t = D.t("2024-03-05 10:20:30.5");
		assertEquals("2024-03-05 10:20:30", D.format(t, "yyyy-MM-dd HH:mm:ss"));
		assertEquals(500000000, t.getNanos());
		assertEquals(D.t("2024/03/05"), D.t("2024-03-05"));
		// days since 1899-12-30, as spreadsheets count them
		assertEquals("1900-01-01 12:00", D.format(D.t(2.5), "yyyy-MM-dd HH:mm"));
		// A digit-only string is read as epoch milliseconds.
		assertEquals(1000L, D.t("1000").getTime());
	}
}
