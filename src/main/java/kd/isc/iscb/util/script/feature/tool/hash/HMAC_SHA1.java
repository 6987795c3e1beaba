/*
 * Computes an HMAC-SHA1 under the script function HMAC_SHA1 and returns it as uppercase hex. call
 * rejects a null value or key and creates a fresh Mac. It keys the Mac with the UTF-8 bytes of the
 * key's string form, feeds in the value and formats the result. Array and List values are fed in
 * element by element.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.core.NativeFunction;

public class HMAC_SHA1 implements NativeFunction {

    private static final String ALGO_HMAC_SHA1 = "HmacSHA1";

    /**
     * Hex digits indexed by a four-bit value; the uppercase letters make the output uppercase.
     */
    private static final char[] DIGITAL = "0123456789ABCDEF".toCharArray();

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object value = args[0];
        Object key = args[1];
        if (value == null || key == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("参数不能为null值", "HMAC_SHA1_0",
                "isc-iscb-util", new Object[] {}));
        }

        // A new Mac for each call keeps calls from sharing Mac state.
        Mac mac = getMacInstance();
        initMac(key, mac);
        update(value, mac);
        return toHexString(mac.doFinal());
    }

    private void initMac(Object key, Mac mac) {
        SecretKeySpec signingKey =
            new SecretKeySpec(key.toString().getBytes(D.UTF_8), ALGO_HMAC_SHA1);
        try {
            mac.init(signingKey);
        } catch (InvalidKeyException e) {
            throw CommonError.INVALID_HASH_INIT_KEY.wrap(e);
        }
    }

    private Mac getMacInstance() {
        try {
            return Mac.getInstance(ALGO_HMAC_SHA1);
        } catch (NoSuchAlgorithmException e) {
            throw CommonError.NO_SUCH_HASH_ALGO.create(e, ALGO_HMAC_SHA1);
        }
    }

    /**
     * Elements are fed one after another with no separator, so the elements "ab" and "c" give the
     * same MAC as the single string "abc".
     */
    private void update(Object value, Mac mac) {
        if (value instanceof Object[]) {
            for (Object s : (Object[])value) {
                mac.update(s.toString().getBytes(D.UTF_8));
            }
        } else if (value instanceof List<?>) {
            for (Object s : (List<?>)value) {
                mac.update(s.toString().getBytes(D.UTF_8));
            }
        } else {
            mac.update(value.toString().getBytes(D.UTF_8));
        }
    }

    private String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift strips sign extension: byte -1 gives 0xF0 >> 4 = 15 and
            // 0x0F = 15, which is "FF".
            result[2 * i] = DIGITAL[(bytes[i] & 0xf0) >> 4];
            result[2 * i + 1] = DIGITAL[bytes[i] & 0xf];
        }
        return new String(result);
    }

    @Override
    public String name() {
        return "HMAC_SHA1";
    }
}
