/*
 * Tests the narrow, forSave and forJson conversions of the data types. The cases cover simple
 * scalar types, a ListType over a decimal element type, and the typed array and set. Those typed
 * collections compare, hash and remove by their narrowed values.
 */
package kd.isc.iscb.util.dt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import kd.isc.iscb.util.dt.i.BinaryType;
import kd.isc.iscb.util.dt.i.DecimalType;
import kd.isc.iscb.util.dt.i.LongType;
import kd.isc.iscb.util.dt.i.StringType;
import kd.isc.iscb.util.dt.i.StringType2;

public class DataTypeTest {

	@Test
	public void simpleTypes() {
		assertEquals(3, DataTypes.INTEGER.narrow("3"));
		assertEquals(7L, new LongType().narrow(7));
		assertNull(new LongType().narrow(null));
		// Scale 2 turns 1.005 into 1.01.
		assertEquals(new BigDecimal("1.01"), new DecimalType(10, 2).narrow("1.005"));
		StringType s = new StringType(10, true);
		// This StringType turns true into Y and narrows a map keyed en_US to its value en, while
		// blank text narrows to null.
		assertEquals("Y", s.narrow(true));
		assertEquals("en", s.narrow(Collections.singletonMap("en_US", "en")));
		assertNull(s.narrow("  "));
		assertEquals("12", new StringType2().narrow(12));
		// the inner value is saved and written to JSON unchanged
		assertEquals("x", s.forSave("x"));
		assertEquals(5, DataTypes.INTEGER.forJson(5));
		BinaryType b = new BinaryType(4);
		// narrow turns bytes into lowercase hex text, and forSave parses hex in either case back
		// into bytes.
		Object hex = b.narrow(new byte[] { 1, (byte) 0xab });
		assertEquals("01ab", hex);
		assertArrayEquals(new byte[] { 1, (byte) 0xab }, (byte[]) b.forSave("01AB"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void string2RefusesBoolean() {
		// StringType2 narrows numbers but throws IllegalArgumentException for a boolean.
		new StringType2().narrow(Boolean.TRUE);
	}

	@Test
	public void listSavedAndReadBack() {
		ListType t = new ListType(new DecimalType(5, 1));
		Object list = t.narrow(Arrays.asList("1", 2));
		// Each element is narrowed by the element type, so "1" and 2 become 1.0 and 2.0 at scale
		// 1.
		assertEquals(Arrays.asList(new BigDecimal("1.0"), new BigDecimal("2.0")), t.forJson(list));
		Object saved = t.forSave(list);
		// What forSave yields narrows back to an equal list.
		assertEquals(list, t.narrow(saved));
		// a scalar that narrows to null gives an empty list
		assertEquals(Collections.emptyList(), new ListType(new StringType(5, false)).narrow("  "));
	}

	@Test
	public void typedCollectionsHashAndChangeAsTheyCompare() {
		ListType t = new ListType(DataTypes.INTEGER);
		TypedArray a = (TypedArray) t.narrow(Arrays.asList("1", 2, 1));
		// Both lists narrow to [1, 2, 1], so they are equal and hash alike, and the set keeps one
		// of them.
		assertEquals(1, new HashSet<Object>(Arrays.asList(a, t.narrow(Arrays.asList(1, "2", "1")))).size());
		// Removing the string "1" removes both elements equal to 1 after narrowing, which leaves
		// [2].
		a.removeAll(Arrays.asList("1"));
		assertEquals(Arrays.asList(2), a);

		TypedSet s = new TypedSet(DataTypes.INTEGER);
		TypedSet s2 = new TypedSet(DataTypes.INTEGER);
		assertTrue(s.add("1"));
		// Adding 1 after "1" is refused because the set holds the narrowed values.
		assertFalse(s.add(1));
		s2.add(1);
		assertEquals(1, new HashSet<Object>(Arrays.asList(s, s2)).size());
	}
}
