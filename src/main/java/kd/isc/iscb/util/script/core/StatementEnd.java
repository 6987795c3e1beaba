package kd.isc.iscb.util.script.core;

/**
 * Marks what ends a statement: the closing marks, and keywords that end the statement before
 * them. A statement headed by such a keyword ends after its first block.
 */
public interface StatementEnd {
}
