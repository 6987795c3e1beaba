/*
 * Checks that MemoryUtil.checkCollectionMemorySize rejects, with an OutOfMemoryException, a list
 * one element longer than the configured maximum collection size.
 */
package kd.isc.iscb.util.misc.mem;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.isc.iscb.util.except.OutOfMemoryException;

public class MemoryUtilTest {
	private static final List<Object> BIG = Collections.nCopies(MemoryControl.REF.get().getMaxCollectionSize() + 1, null);

	@Test(expected = OutOfMemoryException.class)
	public void collectionPastLimitFails() {
		MemoryUtil.checkCollectionMemorySize(BIG, () -> true);
	}
}
