package kd.isc.iscb.util.script.core;

/**
 * Marks a test, so a[test] filters a instead of indexing it.
 */
public interface Predicate {
}
