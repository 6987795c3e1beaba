/*
 * Registers seven number functions, each built fresh for every kit instance, so two kits never
 * share function objects. isFor answers false for every object.
 */
package kd.isc.iscb.util.script.feature.tool.number;

import kd.isc.iscb.util.script.core.AbstractToolKit;

/**
 * The number functions, reached as Number.rnd(n), Number.capital(d) and so on.
 */
public class NumberToolKit extends AbstractToolKit {

    public NumberToolKit() {
        register(new FormatPercent());
        register(new IsNumber());
        register(new ParseHex());
        register(new ParseLong());
        register(new Rand());
        register(new Split());
        register(new ToCapital());
    }

    @Override
    public boolean isFor(Object object) {
        return false;
    }

}
