/*
 * Script function SHA256, hashing the message bytes with misc Hash.sha256.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

public class SHA256 extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		return kd.isc.iscb.util.misc.Hash.sha256(message);
	}
}
