/*
 * Checks how ArrayContext maps names onto array slots. A name of digits, with leading zeros or a v
 * prefix, indexes the array. Names that are out of range, non-numeric, too large or null give null
 * or false.
 */
package kd.isc.iscb.util.script.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayContextTest {

	@Test
	public void numericNamesAreIndexes() {
		Object[] args = new Object[1000];
		args[999] = "last";
		ArrayContext ctx = new ArrayContext(args);
		assertEquals("last", ctx.get("v999"));
		assertTrue(ctx.set("0999", "x"));
		assertEquals("x", ctx.get("999"));
		assertFalse(ctx.contains("1000"));
		assertNull(ctx.get("x1"));
		assertNull(ctx.get("99999999999"));
		assertNull(ctx.get(null));
		assertFalse(new ArrayContext().contains("0"));
	}
}
