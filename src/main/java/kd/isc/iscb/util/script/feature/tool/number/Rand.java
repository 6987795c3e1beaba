/*
 * Produces random values for scripts from one shared SecureRandom. No argument gives a double in
 * [0,1), and an Integer n gives an int in [0,n). The classes Long, Integer or Boolean themselves
 * select a nonnegative long, a nonnegative int or a boolean.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import java.security.SecureRandom;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class Rand implements NativeFunction {

    private static final SecureRandom rnd = new SecureRandom();

    @Override
    public String name() {
        return "rnd";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        Object n = args.length == 0 ? null : args[0];
        if (n == null) {
            return Math.abs(rnd.nextDouble());
        }
        if (n instanceof Integer) {
            return rnd.nextInt(((Integer) n).intValue());
        }
        // Class arguments are compared by identity. The minimum value, whose Math.abs is still
        // negative, is mapped to the maximum so the result is never negative.
        if (n == Long.class) {
            long randomLong = rnd.nextLong();
            return randomLong <= Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(randomLong);
        }
        if (n == Integer.class) {
            int randomInt = rnd.nextInt();
            return randomInt <= Integer.MIN_VALUE ? Integer.MAX_VALUE : Math.abs(randomInt);
        }
        if (n == Boolean.class) {
            return rnd.nextBoolean();
        }
        throw new IllegalArgumentException(new StringBuilder(String.valueOf(n.getClass().getName())).append(" is invalid for Number.rnd(n).").toString());
    }

}
