package kd.isc.iscb.util.script.feature.tool.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.script.ScriptContext;

import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.encoding.Hash;

/**
 * A hash function named after its class. Text gives the hash as text, and byte[] or a
 * BinaryString gives a BinaryString (see Util.hash).
 */
abstract class DigestFunction extends Hash implements NativeFunction {

	@Override
	public String name() {
		return getClass().getSimpleName();
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		return Util.hash(args[0], this);
	}

	static byte[] digest(String algorithm, byte[] message) {
		try {
			return MessageDigest.getInstance(algorithm).digest(message);
		} catch (NoSuchAlgorithmException e) {
			throw CommonError.NO_SUCH_HASH_ALGO.create(e, algorithm);
		}
	}

	/**
	 * The low count bytes of h, big-endian.
	 */
	static byte[] toBytes(long h, int count) {
		byte[] bytes = new byte[count];
		for (int i = count - 1; i >= 0; i--) {
			bytes[i] = (byte) h;
			h >>>= 8;
		}
		return bytes;
	}
}
