package kd.isc.iscb.util.script.util;

import kd.isc.iscb.util.script.core.Identifier;

/**
 * A name that stands for itself, such as a directive word; compared by identity.
 */
public class DummyIdentifier implements Identifier {

    private final String name;

    public DummyIdentifier(String name) {
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
