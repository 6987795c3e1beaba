package kd.isc.iscb.util.script.feature.tool.hash;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.misc.Base64;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.data.BinaryString;

/**
 * RSA_SHA256(data, privateKey): the SHA256withRSA signature of the data as Base64 text. The data
 * is byte[], a BinaryString, or text signed as UTF-8. The key is a PrivateKey or the Base64 text of
 * a PKCS#8 RSA key, with or without its PEM lines.
 */
public class RSA_SHA256 implements NativeFunction {

	@Override
	public String name() {
		return "RSA_SHA256";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object value = args[0];
		Object key = args[1];
		if (value == null || key == null) {
			throw new IllegalArgumentException(ResManager.loadKDString("参数不能为null值", "RSA_SHA256_0", "isc-iscb-util"));
		}
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(toKey(key));
			signature.update(toBytes(value));
			return new String(Base64.encode(signature.sign()), D.UTF_8);
		} catch (GeneralSecurityException e) {
			throw CommonError.ENCRYPTION_FAILURE.wrap(e);
		}
	}

	private static byte[] toBytes(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (value instanceof BinaryString) {
			return ((BinaryString) value).getBytes();
		}
		return value.toString().getBytes(D.UTF_8);
	}

	private static PrivateKey toKey(Object key) throws GeneralSecurityException {
		if (key instanceof PrivateKey) {
			return (PrivateKey) key;
		}
		String text = key.toString().replaceAll("-----[^-]*-----|\\s", "");
		byte[] der = Base64.decode(text.getBytes(D.UTF_8));
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}
}
