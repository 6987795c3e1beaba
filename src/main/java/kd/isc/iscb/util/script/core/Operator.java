package kd.isc.iscb.util.script.core;

import kd.isc.iscb.util.script.util.DummyOperator;

/**
 * type() bits: 1 prefix, 2 suffix, 4 infix, 12 infix right-associative. A lower priority() binds
 * tighter.
 */
public interface Operator {

	/**
	 * ':' ',' and '?' stay in a statement as separators. They are infix with the loosest priority,
	 * so no operator pass folds them.
	 */
	Operator COLON = new DummyOperator(':', Integer.MAX_VALUE, 4);

	Operator COMMA = new DummyOperator(',', Integer.MAX_VALUE, 4);

	Operator QUESTION = new DummyOperator('?', Integer.MAX_VALUE, 4);

	String name();

	int type();

	int priority();
}
