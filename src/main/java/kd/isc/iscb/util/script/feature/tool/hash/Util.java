/*
 * Hashes a script value with a given Hash. Binary input, either a BinaryString or a byte[], yields
 * a BinaryString of the digest. Anything else is hashed as text: null is treated as the empty
 * string and other objects go through toString.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

import kd.isc.iscb.util.script.data.BinaryString;
import kd.isc.iscb.util.script.encoding.Hash;

public class Util {
    public static Object hash(Object value, Hash algo){
        if (value instanceof BinaryString) {
            byte[] bytes = ((BinaryString) value).getBytes();
            byte[] hash = algo.hash(bytes);
            return new BinaryString(hash);
        } else if (value instanceof byte[]) {
            byte[] hash = algo.hash((byte[]) value);
            return new BinaryString(hash);
        } else {
            String text;
            if (value == null) {
                text = "";
            } else if (value instanceof String) {
                text = (String) value;
            } else {
                text = value.toString();
            }
            return algo.hash(text);
        }
    }
}
