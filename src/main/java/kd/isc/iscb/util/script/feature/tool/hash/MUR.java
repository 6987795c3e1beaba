package kd.isc.iscb.util.script.feature.tool.hash;

import kd.isc.iscb.util.script.encoding.Murmur;

/**
 * The 64-bit Murmur hash as 8 bytes, so text gives 16 hex digits.
 */
public class MUR extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		return toBytes(Murmur.calc(message), 8);
	}
}
