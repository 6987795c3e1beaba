package kd.isc.iscb.util.script.core;

/**
 * A statement holding this element is not analyzed element by element; the constructor analyzes
 * its operands itself.
 */
public interface StopAnalyzeElements {
}
