package kd.isc.iscb.util.script.encoding;

import java.nio.charset.StandardCharsets;

/**
 * A text encoding of binary data, read from and to ASCII bytes.
 */
public abstract class Encoding {

	/**
	 * Hex digits of either case, big-endian; an odd count is read as if led by a 0, so "abc" gives
	 * 0a bc. A non-hex digit throws IllegalArgumentException.
	 */
	public static final Encoding HEX = new Encoding() {
		@Override
		public byte[] decode(byte[] data) {
			String s = new String(data, StandardCharsets.ISO_8859_1);
			return kd.isc.iscb.util.dt.i.Hex.decode(s.length() % 2 == 0 ? s : "0" + s);
		}
	};

	public abstract byte[] decode(byte[] data);
}
