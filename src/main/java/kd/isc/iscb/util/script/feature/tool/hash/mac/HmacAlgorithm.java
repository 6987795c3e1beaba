package kd.isc.iscb.util.script.feature.tool.hash.mac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.core.NativeFunction;

/**
 * The JCA HMAC algorithms, each a script function of its JCA name taking the data and the key as
 * byte arrays and giving the raw MAC bytes.
 */
public enum HmacAlgorithm {

    HMAC_MD5("HmacMD5"), HMAC_SHA1("HmacSHA1"), HMAC_SHA224("HmacSHA224"), HMAC_SHA256("HmacSHA256"),
    HMAC_SHA384("HmacSHA384"), HMAC_SHA512("HmacSHA512");

    private final String value;

    private HmacAlgorithm(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public NativeFunction function() {
        return new HmacFuntion(this);
    }

    public byte[] digest(byte[] data, byte[] key) {
        Mac mac;
        try {
            mac = Mac.getInstance(value);
        } catch (NoSuchAlgorithmException e) {
            throw CommonError.NO_SUCH_HASH_ALGO.create(e, value);
        }
        try {
            mac.init(new SecretKeySpec(key, value));
        } catch (InvalidKeyException e) {
            throw CommonError.INVALID_HASH_INIT_KEY.wrap(e);
        }
        return mac.doFinal(data);
    }
}
