package kd.isc.iscb.util.script.feature.tool.hash;

/**
 * The CRC-32 checksum as 4 bytes, so text gives 8 hex digits.
 */
public class CRC32 extends DigestFunction {

	@Override
	public byte[] hash(byte[] message) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(message);
		return toBytes(crc.getValue(), 4);
	}
}
