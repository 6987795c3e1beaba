package kd.isc.iscb.util.script.encoding;

import kd.bos.dataentity.resource.ResManager;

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
			int odd = data.length % 2;
			byte[] bytes = new byte[(data.length + 1) / 2];
			for (int i = 0; i < data.length; i++) {
				int d = Character.digit((char) data[i], 16);
				if (d < 0) {
					throw new IllegalArgumentException(String.format(
							ResManager.loadKDString("无效的十六进制数字：%s", "Encoding_0", "isc-iscb-util"), (char) data[i]));
				}
				int k = i + odd;
				bytes[k / 2] |= (k % 2 == 0) ? d << 4 : d;
			}
			return bytes;
		}
	};

	public abstract byte[] decode(byte[] data);
}
