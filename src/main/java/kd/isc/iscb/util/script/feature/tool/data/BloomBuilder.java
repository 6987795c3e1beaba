/*
 * Builds Bloom filters for scripts: the function named bloom takes an expected size and returns a
 * BloomFilter whose bit set is sized from it. Writing a value sets one bit for each of twelve
 * fixed string hashes. contains answers true only when all of those bits are set, so it can say
 * yes for a value never written but never says no for one that was. Each hash works on the value's
 * toString text, or on a fixed sentinel for null, and is brought into range by masking with cap.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.BitSet;

import javax.script.ScriptContext;

import kd.isc.iscb.util.io.ObjectWriter;
import kd.isc.iscb.util.script.core.Filter;
import kd.isc.iscb.util.script.core.NativeFunction;

public class BloomBuilder implements NativeFunction {

    @Override
    public String name() {
        return "bloom";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // Only a Number is accepted, and intValue truncates it, so 10.9 gives 10. Any other value
        // fails with its own text as the message, and a null argument fails on toString.
        Object v = args[0];
        if (v instanceof Number) {
            int maxSize = ((Number) v).intValue();
            return new BloomFilter(maxSize);
        } else {
            throw new IllegalArgumentException(v.toString());
        }
    }

    public static class BloomFilter implements ObjectWriter<Object>, Filter {

        private BitSet bits;
        /**
         * Holds a bit mask, the bit count minus one, rather than the bit count. Every hash index
         * is ANDed with it, so indexes stay within 0..cap.
         */
        private int cap;

        public BloomFilter(int cap) {
            this.cap = 1;
            // Rounds the requested size up to a power of two, allots 32 bits per slot and keeps
            // count minus one as the mask. A size of 100 gives 128, then 4096 bits and mask 4095.
            // A size of 0 or less leaves 1, giving 32 bits and mask 31.
            while (this.cap < cap) {
                this.cap <<= 1;
            }
            this.cap *= 32;
            this.bits = new BitSet(this.cap);
            this.cap--;
        }

        /**
         * Takes the bits and the mask as given, without copying or checking them, so getBits and
         * getCap from one filter can rebuild an equal one.
         */
        public BloomFilter(BitSet bits, int cap) {
            this.bits = bits;
            this.cap = cap;
        }

        /**
         * Returns a copy, so callers cannot change this filter's bits through it.
         */
        public BitSet getBits() {
            return (BitSet) bits.clone();
        }

        public int getCap() {
            return cap;
        }

        @Override
        public boolean contains(Object value) {
            boolean b = true;
            // The && stops reading bits after the first clear one, though the loop still visits
            // every hash.
            for (Hash hash : fn) {
                b = b && bits.get(hash.calc(value, cap));
            }
            return b;
        }

        public String toString() {
            return bits.toString();
        }

        @Override
        public void write(Object o) {
            // Bits are only set, never cleared, so a written value cannot be removed and contains
            // stays true for it.
            for (Hash hash : fn) {
                bits.set(hash.calc(o, cap), true);
            }
        }

        @Override
        public void close() {
        }

        @Override
        public void commit() {
        }

        @Override
        public boolean rollback(Throwable cause) {
            return false;
        }

    }

    private static interface Hash {
        int calc(Object value, int cap);
    }

    /**
     * Objects are hashed by their toString text, so values that print alike, such as the Integer 1
     * and the String "1", set and test the same bits.
     */
    private static abstract class AbstractHash implements Hash {

        @Override
        public int calc(Object value, int cap) {
            int result = 0;
            if (value == null) {
                result = calc(NULL);
            } else {
                result = calc(value.toString());
            }
            // The int arithmetic in the subclasses wraps and can go negative; masking with the
            // non-negative mask from the constructor keeps the index within 0..cap.
            return result & cap;
        }

        abstract int calc(String s);

    }

    /**
     * result = result * (2^shift + 1) + c
     *
     */
    private static class HashA1 extends AbstractHash {

        private int shift;

        private HashA1(int shift) {
            this.shift = shift;
        }

        @Override
        public int calc(String s) {
            // Starting at 1 makes an empty string and a string of NUL chars hash differently. With
            // shift 1 the step is result*3+c, so "a" (97) gives 1*3+97 = 100, which a mask of 4095
            // leaves as 100.
            int result = 1;
            int shift = this.shift;
            int len = s.length();
            for (int i = 0; i < len; i++) {
                result = (result << shift) + result + s.charAt(i);
            }
            return result;
        }

    }

    /**
     * result = result * (2^s1 + 2^s2 + 1) + c
     *
     */
    private static class HashA2 extends AbstractHash {

        private int shift1;
        private int shift2;

        private HashA2(int shift1, int shift2) {
            this.shift1 = shift1;
            this.shift2 = shift2;
        }

        @Override
        public int calc(String s) {
            // With shifts 3 and 1 the multiplier is 8+2+1 = 11, so "ab" gives (1*11+97)*11+98 =
            // 1286.
            int result = 1;
            int shift1 = this.shift1;
            int shift2 = this.shift2;
            int len = s.length();
            for (int i = 0; i < len; i++) {
                result = (result << shift1) + (result << shift2) + result + s.charAt(i);
            }
            return result;
        }

    }

    /**
     * result = result * (2^shift - 1) + c
     *
     */
    private static class HashB1 extends AbstractHash {

        private int shift;

        private HashB1(int shift) {
            this.shift = shift;
        }

        @Override
        public int calc(String s) {
            int result = 1;
            int shift = this.shift;
            int len = s.length();
            for (int i = 0; i < len; i++) {
                // With shift 3 the multiplier is 8-1 = 7, so "a" gives 1*7+97 = 104.
                result = (result << shift) - result + s.charAt(i);
            }
            return result;
        }

    }

    /**
     * result = result * (2^s1 + 2^s2 - 1) + c
     *
     */
    private static class HashB2 extends AbstractHash {

        private int shift1;
        private int shift2;

        private HashB2(int shift1, int shift2) {
            this.shift1 = shift1;
            this.shift2 = shift2;
        }

        @Override
        public int calc(String s) {
            int result = 1;
            int shift1 = this.shift1;
            int shift2 = this.shift2;
            int len = s.length();
            for (int i = 0; i < len; i++) {
                // Shifts 4 and 3 give a multiplier of 16+8-1 = 23. As in every variant, the empty
                // string keeps the seed 1.
                result = (result << shift1) + (result << shift2) - result + s.charAt(i);
            }
            return result;
        }

    }

    /**
     * Fixed text hashed in place of null, so null sets and tests its own bits instead of failing
     * on toString.
     */
    private static final String NULL = "2039A35F-5D1B-413E-8FE6-E924A6D06BB8";

    /**
     * Twelve hashes, so each write sets up to twelve bits and each test reads up to twelve.
     * Changing any entry changes which bits a value maps to, so bits saved from an earlier filter
     * would no longer answer correctly.
     */
    private static final Hash[] fn = {
            new HashA1(1),
            new HashA1(2),
            new HashB1(3),
            new HashA2(3, 1),
            new HashA2(3, 2),
            new HashA1(4),
            new HashA2(4, 1),
            new HashB2(4, 3),
            new HashB1(5),
            new HashA2(5, 2),
            new HashA2(5, 3),
            new HashB2(5, 4)
    };
}
