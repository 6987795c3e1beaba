/*
 * Script function that encrypts a byte array with AES in ECB mode with PKCS5 padding, using the
 * UTF-8 bytes of a string as the raw key. call accepts exactly two arguments, key then data, hands
 * them to encrypt, and rethrows any failure wrapped as ENCRYPTION_FAILURE.
 */
package kd.isc.iscb.util.script.misc;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.core.NativeFunction;

public class AES_ECB_PKCS5 implements NativeFunction {

	private static Key toKey(String key) {
		// AES only accepts keys of 16, 24 or 32 bytes, so a 16-character ASCII string gives
		// AES-128. Any other byte length makes init throw InvalidKeyException.
		byte[] bytes = key.getBytes(D.UTF_8);
		return new SecretKeySpec(bytes, "AES");
	}

	@Override
	public Object call(ScriptContext context, Object[] args) {
		if (args.length == 2) {
			try {
				return encrypt(args);
			} catch (Exception e) {
				throw CommonError.ENCRYPTION_FAILURE.wrap(e);
			}
		} else {
			throw new IllegalArgumentException("function AES_ECB_PKCS5 args.length is " + args.length);
		}
	}

	private Object encrypt(Object[] args) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher enCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		String key = (String) args[0];
		byte[] datas = (byte[]) args[1];
		// A key that is not a String, or data that is not a byte[], already fails in the casts
		// above; call wraps that too.
		if ((key == null) || (datas == null)) {
			throw new IllegalArgumentException("Both two parameters of function AES_ECB_PKCS5 can not be null!");
		}
		enCipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		return enCipher.doFinal(datas);
	}

	public String name() {
		return "AES_ECB_PKCS5";
	}
}
