/*
 * Implements << for int, long and BigInteger left operands with an int shift count.
 */
package kd.isc.iscb.util.script.feature.op.bit;

import java.math.BigInteger;

/**
 * a &lt;&lt; n
 */
public final class ShiftLeft extends ShiftBase {

	@Override
	public String name() {
		return "<<";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	Object calc(int a, int b) {
		// Java masks an int count to 5 bits, so 1 << 33 gives 2.
		return a << b;
	}

	@Override
	Object calc(long a, int b) {
		return a << b;
	}

	@Override
	Object calc(BigInteger a, int b) {
		return a.shiftLeft(b);
	}
}
