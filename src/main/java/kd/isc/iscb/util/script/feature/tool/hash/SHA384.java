/*
 * Script function SHA384: the JCA SHA-384 digest, 48 bytes long.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

public class SHA384 extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		return digest("SHA-384", message);
	}
}
