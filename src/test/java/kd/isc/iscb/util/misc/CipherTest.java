/*
 * Checks that Cipher round-trips text with its default key and with a given key, and that
 * decrypting with another key throws IscBizException with a fixed message.
 */
package kd.isc.iscb.util.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;

public class CipherTest {

	@Test
	public void encryptThenDecrypt() {
		String c = Cipher.encrypt("secret 中文");
		assertNotEquals("secret 中文", c);
		assertEquals("secret 中文", Cipher.decrypt(c));
		String k = Cipher.encrypt("secret", "my key");
		assertNotEquals(c, k);
		assertEquals("secret", Cipher.decrypt(k, "my key"));
	}

	@Test
	public void wrongKey() {
		try {
			// The key differs from the one used to encrypt, so decrypt must throw rather than
			// return text.
			Cipher.decrypt(Cipher.encrypt("secret", "my key"), "other key");
			fail();
		} catch (IscBizException e) {
			assertEquals("密码错误！", e.getMessage());
		}
	}
}
