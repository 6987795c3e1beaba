package kd.isc.iscb.util.script.core;

/**
 * An element that is read and written, such as a variable or a member.
 */
public interface Accessor extends Evaluator, Storer {
}
