/*
 * Checks Hash, MurmurHash, Base64, Hex and IDUtil against fixed expected values. md5/sha256
 * digests are lower-case hex, and the mur32/24/16 variants are upper-case hex. IDUtil shares some
 * of its results with Hash.
 */
package kd.isc.iscb.util.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import kd.isc.iscb.util.connector.s.IDUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.i.Hex;
import kd.isc.iscb.util.script.encoding.Murmur;

/**
 * md5/sha256 expectations come from python3 hashlib; murmur ones from the reference C code.
 */
public class HashTest {

	@Test
	public void md5AndSha256() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", Hash.md5("hello"));
		// A null string is accepted and gives a fixed digest rather than an exception.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Hash.md5((String) null));
		assertEquals("72726d8818f693066ceb69afa364218b692e62ea92b385782363780f47529c21", Hex.encode(Hash.sha256("中文".getBytes(D.UTF_8))));
		assertEquals(4878759081920062063L, Hash.md5i64("hello".getBytes(D.UTF_8)));
	}

	/**
	 * The published verification values of the algorithms: keys {}, {0}, {0,1}, ... hashed with
	 * seed 256-n, their hashes hashed with seed 0.
	 */
	@Test
	public void murmurVerification() {
		// Little-endian buffers hold 256 results back to back, so the whole array can itself be
		// hashed with seed 0.
		ByteBuffer b32 = ByteBuffer.allocate(4 * 256).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer b64 = ByteBuffer.allocate(8 * 256).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 256; i++) {
			byte[] key = new byte[i];
			for (int j = 0; j < i; j++) {
				key[j] = (byte) j;
			}
			// Key i holds bytes 0..i-1 and uses seed 256 - i: the empty key gets seed 256 and the
			// 255-byte key gets seed 1.
			b32.putInt(MurmurHash.hash(key, 256 - i));
			b64.putLong(MurmurHash.hash64A(key, 256 - i));
		}
		assertEquals(0x27864C1E, MurmurHash.hash(b32.array(), 0));
		// Only the low 32 bits of the 64-bit result are compared.
		assertEquals(0x1F0D3804, (int) MurmurHash.hash64A(b64.array(), 0));
	}

	@Test
	public void murmurVariants() {
		assertEquals("C517C85B", Hash.mur32("hello"));
		// mur24 and mur16 are the last 6 and 4 hex digits of mur32: C517C85B → 17C85B → C85B.
		assertEquals("17C85B", Hash.mur24("hello"));
		assertEquals("C85B", Hash.mur16("hello"));
		// The same number is returned by IDUtil.newIerpID("hello") below.
		assertEquals(8308992009464942628L, Hash.mur("hello"));
		assertEquals("nGoLkc5diAc", Hash.mur2base64("hello"));
		// its 64-bit hash 0x02be8a4df036e28f starts with a zero digit
		assertEquals("Ar6KTfA24o8", Hash.mur2base64("k51"));
		// the script's Murmur: 64A with its own seed, as big-endian lower-case hex
		assertEquals(String.format("%016x", MurmurHash.hash64A("hello".getBytes(D.UTF_8), 0x73746972)), new Murmur().hash("hello"));
	}

	@Test
	public void base64AndHex() {
		byte[] bytes = "中文 ok".getBytes(D.UTF_8);
		assertEquals("5Lit5paHIG9r", new String(Base64.encode(bytes), D.UTF_8));
		assertArrayEquals(bytes, Base64.decode(Base64.encode(bytes)));
		assertArrayEquals(bytes, Hex.decode(Hex.encode(bytes).toUpperCase()));
	}

	@Test
	public void ids() {
		assertEquals("XUFAKrxLKna5cZ2REBfFkgEC", IDUtil.newBOSID("hello", new byte[] { 1, 2 }));
		assertEquals(8308992009464942628L, IDUtil.newIerpID("hello"));
		// Works element by element: "hello" gives the same value as md5i64 above, and null stays
		// null.
		Object[] ids = (Object[]) IDUtil.newMd5I64(new Object[] { "hello", null });
		assertEquals(4878759081920062063L, ids[0]);
		assertEquals(null, ids[1]);
	}
}
