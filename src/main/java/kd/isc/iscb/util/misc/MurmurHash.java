package kd.isc.iscb.util.misc;

/**
 * MurmurHash2 (32-bit) and MurmurHash64A, as in the public-domain reference by Austin Appleby:
 * blocks are read little-endian and the seed is taken as unsigned.
 */
public final class MurmurHash {

	private MurmurHash() {
	}

	public static int hash(byte[] data, int seed) {
		final int m = 0x5bd1e995;
		final int r = 24;
		int len = data.length;
		int h = seed ^ len;
		int i = 0;
		for (; len - i >= 4; i += 4) {
			int k = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 24;
			k *= m;
			k ^= k >>> r;
			k *= m;
			h *= m;
			h ^= k;
		}
		switch (len - i) {
		case 3:
			h ^= (data[i + 2] & 0xff) << 16;
		case 2:
			h ^= (data[i + 1] & 0xff) << 8;
		case 1:
			h ^= data[i] & 0xff;
			h *= m;
		}
		h ^= h >>> 13;
		h *= m;
		h ^= h >>> 15;
		return h;
	}

	/**
	 * The 64-bit hash with a fixed seed.
	 */
	public static long hash(byte[] data) {
		return hash64A(data, 0x1234ABCD);
	}

	public static long hash64A(byte[] data, int seed) {
		final long m = 0xc6a4a7935bd1e995L;
		final int r = 47;
		int len = data.length;
		long h = (seed & 0xffffffffL) ^ (len * m);
		int i = 0;
		for (; len - i >= 8; i += 8) {
			long k = 0;
			for (int j = 7; j >= 0; j--) {
				k = k << 8 | (data[i + j] & 0xff);
			}
			k *= m;
			k ^= k >>> r;
			k *= m;
			h ^= k;
			h *= m;
		}
		int rest = len - i;
		if (rest > 0) {
			for (int j = rest - 1; j >= 0; j--) {
				h ^= (long) (data[i + j] & 0xff) << (8 * j);
			}
			h *= m;
		}
		h ^= h >>> r;
		h *= m;
		h ^= h >>> r;
		return h;
	}
}
