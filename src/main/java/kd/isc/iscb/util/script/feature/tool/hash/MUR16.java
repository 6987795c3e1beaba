package kd.isc.iscb.util.script.feature.tool.hash;

import kd.isc.iscb.util.script.encoding.Murmur;

/**
 * The low 16 bits of the 32-bit Murmur hash: 2 bytes for binary input, and for text the hex of
 * Murmur.calc16, without leading zeros.
 */
public class MUR16 extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		return toBytes(Murmur.calc32(message), 2);
	}

	@Override
	public Object hash(String text) {
		return Murmur.calc16(text);
	}
}
