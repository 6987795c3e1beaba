/*
 * Spells an amount in Chinese capital numerals ending in 元, followed by 角 and 分 or by 整. The value
 * is first formatted to two decimals and a leading minus becomes (负). The integer part is then
 * split into four-digit blocks: append_4 writes one block with its 仟佰拾 ranks, append_8 joins two
 * blocks with 万, and append_16 joins the higher part with 亿. Each helper writes nothing and
 * returns false when its digits are all zero, which lets its caller choose 零 instead of a rank.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import java.text.DecimalFormat;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.misc.StringUtil;

/**
 * Number.capital(d) 函数
 *
 */
public class ToCapital implements NativeFunction {

    private static final String NAME = "capital";

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object v = args[0];
            return toString(v);
        }
        throw new IllegalArgumentException(new StringBuilder("args.length is ").append(args.length).toString());
    }

    public static String toString(Object v) {
        if (v == null) {
            return "";
        }
        // DecimalFormat rounds half-even by default, so 0.125 becomes 0.12. A value that is not a
        // Number makes format throw IllegalArgumentException.
        DecimalFormat fm = new DecimalFormat("0.00");
        String ss = fm.format(v);
        String[] n;
        StringBuilder capital = new StringBuilder();
        if (ss.startsWith("-")) {
            n = ss.substring(1).split("\\.");
            capital.append("(负)");
        } else {
            n = ss.split("\\.");
        }
        String s = n[0];
        // Integer parts longer than 16 digits, that is 1e16 or more, give a placeholder instead of
        // numerals.
        if (s.length() <= 4) {
            append_4(s, capital);
        } else if (s.length() <= 8) {
            append_8(s, capital);
        } else if (s.length() <= 16) {
            append_16(s, capital);
        } else {
            return "{太大}";
        }
        capital.append('元');
        append_2(n[1], capital);
        return capital.toString();
    }

    private static boolean append_16(String n, StringBuilder capital) {
        if ("0000000000000000".equals(n)) {
            return false;
        }
        // The low eight digits go to append_8, and whatever precedes them forms the 亿 part, e.g.
        // 123456789 gives high 1 and low 23456789.
        int i = n.length() - 8;
        String high = n.substring(0, i);
        String low = n.substring(i);
        boolean exists;
        if (high.length() > 4) {
            exists = append_8(high, capital);
        } else {
            exists = append_4(high, capital);
        }
        if (exists) {
            capital.append('亿');
        } else {
            capital.append('零');
        }
        append_8(low, capital);
        return true;
    }

    private static boolean append_8(String n, StringBuilder capital) {
        if ("00000000".equals(n)) {
            return false;
        }
        int i = n.length() - 4;
        String high = n.substring(0, i);
        String low = n.substring(i);
        if (append_4(high, capital)) {
            capital.append('万');
        } else {
            // An all-zero upper block writes 零 in place of 万 so the gap is read. For example,
            // 100000001 becomes 壹亿零壹元整, while 10000 becomes 壹万元整 because its zero lower block
            // writes nothing.
            capital.append('零');
        }
        append_4(low, capital);
        return true;
    }

    private static boolean append_4(String n, StringBuilder capital) {
        if ("0000".equals(n)) {
            return false;
        }
        int start = capital.length();
        char[] d = n.toCharArray();
        // offset aligns a shorter block with the right end of rank, so a two-digit block starts at
        // 拾 and a one-digit block gets no rank.
        int offset = rank.length - d.length;
        for (int i = 0; i < d.length; i++) {
            int c = d[i] - '0';
            // Runs of zeros collapse into one 零, also across blocks, since the check looks at
            // everything already in the builder. For example, 10010 gives 壹万零壹拾元整.
            if (c == 0) {
                if (!StringUtil.endsWith(capital, '零')) {
                    capital.append('零');
                }
            } else {
                capital.append(digital[c]);
                capital.append(rank[i + offset]);
            }
        }
        // A trailing 零 is dropped unless it is the only character this block wrote, which keeps
        // 零元整 for a zero amount, also after the (负) of a negative one.
        if (StringUtil.endsWith(capital, '零') && capital.length() > start + 1) {
            capital.delete(capital.length() - 1, capital.length());
        }
        return true;
    }

    private static void append_2(String n, StringBuilder capital) {
        // A zero fraction ends the amount with 整.
        if ("00".equals(n)) {
            capital.append('整');
            return;
        }
        char[] d = n.toCharArray();
        // A zero digit after 元 writes 零 and a 零 left at the end gets 分 appended, so 10.05 gives
        // 壹拾元零伍分 and .50 gives 伍角零分.
        for (int i = 0; i < d.length; i++) {
            int c = d[i] - '0';
            if (c == 0) {
                if (!StringUtil.endsWith(capital, '零')) {
                    capital.append('零');
                }
            } else {
                capital.append(digital[c]);
                capital.append(rank2[i]);
            }
        }
        if (StringUtil.endsWith(capital, '零')) {
            capital.append('分');
        }
    }

    /**
     * rank is indexed through append_4's offset. digital maps a digit to its numeral, and its
     * entry 0 is never read because zero digits take the 零 branch.
     */
    private static String[] rank = new String[] {"仟", "佰", "拾", ""};
    private static char[] digital = new char[] {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    private static String[] rank2 = new String[] {"角", "分"};

}
