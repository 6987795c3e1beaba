package kd.isc.iscb.util.script.feature.tool.hash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.i.Hex;
import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.data.BinaryString;
import kd.isc.iscb.util.script.encoding.Murmur;

public class HashToolKitTest {

	private static Object eval(String script, Map<String, Object> vars) {
		return new LifeScriptEngine().eval(script, new LifeScriptContext<Object>(vars));
	}

	private static Map<String, Object> vars(Object... pairs) {
		Map<String, Object> vars = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			vars.put((String) pairs[i], pairs[i + 1]);
		}
		return vars;
	}

	@Test
	public void digestsOfTextAndBytes() {
		byte[] abc = "abc".getBytes(D.UTF_8);
		assertEquals(Arrays.asList("900150983cd24fb0d6963f7d28e17f72", "a9993e364706816aba3e25717850c26c9cd0d89d",
				"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				"cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
				"352441c2", Murmur.calc32("abc"), Murmur.calc16("abc"), String.format("%016x", Murmur.calc(abc))),
				eval("[Hash.MD5('abc'), Hash.SHA1('abc'), Hash.SHA256('abc'), Hash.SHA384('abc'), Hash.CRC32('abc'),"
						+ " Hash.MUR32('abc'), Hash.MUR16('abc'), Hash.MUR('abc')]", vars()));
		List<?> binary = (List<?>) eval("[Hash.MD5(b), Hash.SHA256(Hash.SHA256(b)), Hash.MUR16(b), Hash.MD5(null)]",
				vars("b", abc));
		assertEquals(new BinaryString(Hex.decode("900150983cd24fb0d6963f7d28e17f72")), binary.get(0));
		assertEquals("4f8b42c22dd3729b519ba6f68d2da7cc5b2d606d05daed5ad5128cc03e6c6358", binary.get(1).toString());
		assertEquals(Murmur.calc32(abc) & 0xFFFF, Integer.parseInt(binary.get(2).toString(), 16));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", binary.get(3));
	}

	@Test
	public void hmacVectors() {
		// RFC 2202 and RFC 4231, test case 2
		Map<String, Object> vars = vars("d", "what do ya want for nothing?".getBytes(D.UTF_8), "k", "Jefe".getBytes(D.UTF_8));
		List<?> r = (List<?>) eval("t = 'what do ya want for nothing?';"
				+ " [Hash.HMAC_SHA1(t, 'Jefe'), Hash.HMAC_SHA256(t, 'Jefe'), Hash.HmacMD5(d, k), Hash.HmacSHA256(d, k)]", vars);
		assertEquals("EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79", r.get(0));
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", r.get(1));
		assertArrayEquals(Hex.decode("750c783e6ab0b503eaa86e310a5db738"), (byte[]) r.get(2));
		assertArrayEquals(Hex.decode("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"), (byte[]) r.get(3));
		try {
			eval("Hash.HmacSHA1('text', k)", vars);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("byte"));
		}
	}

	@Test
	public void rsaSignature() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String key = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----";
		String sign = (String) eval("Hash.RSA_SHA256('abc', key)", vars("key", key));
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(pair.getPublic());
		verifier.update("abc".getBytes(D.UTF_8));
		assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
		try {
			eval("Hash.RSA_SHA256('abc', 'AAAA')", vars());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("加密失败"));
		}
	}

	@Test
	public void aesRoundTripAndBase64() {
		byte[] data = "secret".getBytes(D.UTF_8);
		List<?> r = (List<?>) eval("c = AES_ECB_PKCS5('1234567890123456', b);"
				+ " [c, Base64Encode(c), AES_ECB_PKCS5_Decrypt('1234567890123456', c)]", vars("b", data));
		assertEquals(Base64.getEncoder().encodeToString((byte[]) r.get(0)), r.get(1));
		assertArrayEquals(data, (byte[]) r.get(2));
	}
}
