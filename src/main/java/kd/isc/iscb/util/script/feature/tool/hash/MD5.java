/*
 * Script function MD5, hashing the message bytes with misc Hash.md5.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

public class MD5 extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		return kd.isc.iscb.util.misc.Hash.md5(message);
	}
}
