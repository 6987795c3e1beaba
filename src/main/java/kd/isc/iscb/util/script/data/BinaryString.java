/*
 * Wraps a byte array as a script value that is equal and hashed by content and printed as
 * lower-case hex.
 */
package kd.isc.iscb.util.script.data;

import java.util.Arrays;

import kd.isc.iscb.util.dt.i.Hex;

/**
 * Binary data as a script value; its text is lower-case hex.
 */
public final class BinaryString {

	private final byte[] bytes;

	public BinaryString(byte[] bytes) {
		// The array is kept as given, so later changes to it show through.
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BinaryString && Arrays.equals(bytes, ((BinaryString) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return Hex.encode(bytes);
	}
}
