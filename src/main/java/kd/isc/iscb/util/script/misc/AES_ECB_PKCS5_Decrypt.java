/*
 * Script function that reverses AES_ECB_PKCS5. It decrypts AES/ECB/PKCS5Padding ciphertext with
 * the UTF-8 bytes of a key string. call requires exactly two arguments and rethrows any failure
 * wrapped as DECRYPTION_FAILURE.
 */
package kd.isc.iscb.util.script.misc;

import java.security.InvalidKeyException;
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
import kd.isc.iscb.util.script.data.BinaryString;

public class AES_ECB_PKCS5_Decrypt implements NativeFunction {

	public Object call(ScriptContext context, Object[] args) {
		if (args.length == 2) {
			try {
				return decrypt(args);
			} catch (Exception e) {
				throw CommonError.DECRYPTION_FAILURE.wrap(e);
			}
		} else {
			throw new IllegalArgumentException("function AES_ECB_PKCS5_Decrypt args.length is " + args.length);
		}
	}

	private Object decrypt(Object[] args) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		String key = (String) args[0];
		Object chiperText = args[1];
		if ((key == null) || (chiperText == null)) {
			throw new IllegalArgumentException("Both two parameters of function AES_ECB_PKCS5_Decrypt can not be null!");
		}
		// The key must encode to 16, 24 or 32 bytes, the same bytes that were used to encrypt, or
		// init rejects it.
		byte[] raw = key.getBytes(D.UTF_8);
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] bytes;
		// The ciphertext may come as a BinaryString or as a raw byte[]; any other type fails the
		// cast and is wrapped by call.
		if (chiperText instanceof BinaryString) {
			bytes = ((BinaryString) chiperText).getBytes();
		} else {
			bytes = (byte[]) chiperText;
		}

		// Ciphertext whose length is not a multiple of the 16-byte block raises
		// IllegalBlockSizeException. Broken padding raises BadPaddingException. Both become
		// DECRYPTION_FAILURE.
		return cipher.doFinal(bytes);
	}

	public String name() {
		return "AES_ECB_PKCS5_Decrypt";
	}
}
