/*
 * Parses hexadecimal text into a number for scripts. Number arguments come back unchanged. Strings
 * of up to 16 characters become a long and longer ones a BigInteger, both decoded into bytes
 * through Encoding.HEX first.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import java.math.BigInteger;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.encoding.Encoding;

/**
 * parseHex函数 解析16进制
 *
 */
public class ParseHex implements NativeFunction {

    @Override
    public String name() {
        return "parseHex";
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object n = args.length == 0 ? null : args[0];
        if (n == null) {
            return null;
        }
        if (n instanceof Number) {
            return n;
        }
        String s = n.toString();
        if (s.length() <= 16) {
            return parseLong(s);
        }
        return parseBigInteger(s);
    }

    public static BigInteger parseBigInteger(String s) {
        byte[] bytes = Encoding.HEX.decode(s.getBytes(D.UTF_8));
        // The BigInteger constructor reads the bytes as big-endian two's complement, so a first
        // byte of 0x80 or above gives a negative value.
        return new BigInteger(bytes);
    }

    public static long parseLong(String s) {
        byte[] bytes = Encoding.HEX.decode(s.getBytes(D.UTF_8));
        if (bytes.length > 8) {
            throw new IscBizException(new StringBuilder(String.valueOf(s)).append(" is too big.").toString());
        }
        long v = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is masked with 0xFF to stop sign extension, then shifted in big-endian
            // order, e.g. bytes 01 FF give 0x1FF = 511. Eight bytes with the first at 0x80 or
            // above wrap to a negative long.
            v = v << 8 | 0xFF & bytes[i];
        }
        return v;
    }
}
