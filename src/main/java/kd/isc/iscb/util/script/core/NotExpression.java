package kd.isc.iscb.util.script.core;

/**
 * A keyword that heads a whole statement rather than an expression: every other element of the
 * statement is its operand.
 */
public interface NotExpression {
}
