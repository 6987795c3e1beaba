package kd.isc.iscb.util.script.encoding;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.i.Hex;

/**
 * A hash algorithm of the script's hash functions.
 */
public abstract class Hash {

	public abstract byte[] hash(byte[] message);

	/**
	 * The hash of the text's UTF-8 bytes, as lower-case hex.
	 */
	public Object hash(String text) {
		return Hex.encode(hash(text.getBytes(D.UTF_8)));
	}
}
