package kd.isc.iscb.util.script.feature.tool.hash;

import kd.isc.iscb.util.script.encoding.Murmur;

/**
 * The 32-bit Murmur hash: 4 bytes for binary input, and for text the hex of Murmur.calc32,
 * without leading zeros.
 */
public class MUR32 extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		return toBytes(Murmur.calc32(message), 4);
	}

	@Override
	public Object hash(String text) {
		return Murmur.calc32(text);
	}
}
