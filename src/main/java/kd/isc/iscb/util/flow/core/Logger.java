package kd.isc.iscb.util.flow.core;

/**
 * Logger a flow definition may carry; a runtime keeps the level it logs at.
 */
public abstract interface Logger {
    public static enum Level {
        WARN;
    }
}
