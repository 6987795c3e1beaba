/*
 * Formats a number as a percentage with two decimals, without a % sign. With one argument the
 * value is taken as a ratio. With two, it is the relative change of the first against the second.
 * Both paths end in format(double).
 */
package kd.isc.iscb.util.script.feature.tool.number;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class FormatPercent implements NativeFunction {

    private static final double ZERO = 0;

    @Override
    public String name() {
        return "%";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Number n = (Number) args[0];
        if (n == null) {
            return null;
        }
        if (args.length == 2) {
            return format(n, (Number) args[1]);
        }
        return format(n.doubleValue());
    }

    public static String format(Number value, Number base) {
        if (value == null || base == null) {
            return null;
        }
        double compared = base.doubleValue();
        // A zero base gives null rather than an infinite change.
        if (compared == ZERO) {
            return null;
        }
        // Dividing by the absolute base keeps growth positive even for a negative base, e.g. value
        // 150 against base -100 gives (150+100)/100 = 2.5, shown as 250.00.
        double diff = (value.doubleValue() - compared) / Math.abs(compared);
        return format(diff);
    }

    public static String format(double diff) {
        // The ratio is scaled by 10000 and rounded, so the digits are the percentage times 100,
        // e.g. 0.1234 gives 1234 → 12.34 and 0.0005 gives 5 → 0.05. The sign comes from diff, not
        // from the rounded digits, so -0.00001 yields -0.00.
        String s = String.valueOf(Math.round(Math.abs(diff) * 10000));
        switch (s.length()) {
            case 1:
                return diff >= ZERO ? new StringBuilder("0.0").append(s).toString() : new StringBuilder("-0.0").append(s).toString();
            case 2:
                return diff >= ZERO ? new StringBuilder("0.").append(s).toString() : new StringBuilder("-0.").append(s).toString();
            default:
                int intPart = s.length() - 2;
                String result = new StringBuilder(String.valueOf(s.substring(0, intPart))).append(".").append(s.substring(intPart)).toString();
                return diff >= ZERO ? result : new StringBuilder("-").append(result).toString();
        }
    }

}
