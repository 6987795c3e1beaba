/*
 * Computes an HMAC-SHA256 under the script function HMAC_SHA256 and returns it as lowercase hex.
 * call rejects a null value or key and creates a fresh Mac keyed with the UTF-8 bytes of the key's
 * string form. It then hashes the value, turned into a single string by D.s, in one doFinal call.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.core.NativeFunction;

public class HMAC_SHA256 implements NativeFunction {

    private static final String HMAC_SHA_256 = "HmacSHA256";

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object value = args[0];
        Object key = args[1];
        if (value == null || key == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("参数不能为null值", "HMAC_SHA256_0",
                "isc-iscb-util", new Object[] {}));
        }

        // A new Mac for each call keeps calls from sharing Mac state.
        Mac mac = getMacInstance();

        initMac(key, mac);

        byte[] bytes = mac.doFinal(D.s(value).getBytes(D.UTF_8));

        return toHexString(bytes);
    }

    private void initMac(Object key, Mac mac) {
        SecretKeySpec signingKey =
            new SecretKeySpec(key.toString().getBytes(D.UTF_8), HMAC_SHA_256);
        try {
            mac.init(signingKey);
        } catch (InvalidKeyException e) {
            throw CommonError.INVALID_HASH_INIT_KEY.wrap(e);
        }
    }

    private Mac getMacInstance() {
        try {
            return Mac.getInstance(HMAC_SHA_256);
        } catch (NoSuchAlgorithmException e) {
            throw CommonError.NO_SUCH_HASH_ALGO.create(e, HMAC_SHA_256);
        }
    }

    private String toHexString(byte[] bytes) {
        StringBuilder hs = new StringBuilder();
        String stmp;
        // A null digest yields an empty string.
        for (int n = 0; bytes != null && n < bytes.length; n++) {
            // The 0xFF mask gives a value from 0 to 255. A single hex digit is padded, so byte 10
            // becomes "a" and then "0a", which keeps two characters per byte.
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            if (stmp.length() == 1) {
                hs.append('0');
            }
            hs.append(stmp);
        }
        return hs.toString().toLowerCase();
    }

    @Override
    public String name() {
        return "HMAC_SHA256";
    }
}
