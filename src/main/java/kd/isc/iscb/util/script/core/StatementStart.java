package kd.isc.iscb.util.script.core;

/**
 * A keyword that starts a statement. A null builder means the default one.
 */
public interface StatementStart {

	StatementBuilder getStatementBuilder();

	/**
	 * Builds the quoted literals of the statement, nested brackets included.
	 */
	LiteralBuilder getLiteralBuilder();
}
