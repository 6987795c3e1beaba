/*
 * Implements the "+>" operator, which pulls one item from a source and stores it through the right
 * operand. A RestrictedList source yields its item through take() and an ObjectReader through
 * read(). A null source raises NullPointerException and any other type raises
 * IllegalArgumentException naming the class. The expression's value is the source itself, not the
 * item taken.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;

public class Taker implements Operator, Constructor {

	@Override
	public String name() {
		return "+>";
	}

	@Override
	public int priority() {
		return 5;
	}
	
	@Override
	public int type() {
		return 4;
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object from = pos.getOperand(statement, 0);
		// This cast runs at analysis time, so a right operand that is not a Storer fails while the
		// script is analyzed, before it runs.
		Storer to = (Storer) pos.getOperand(statement, 1);
		return new Evaluator() {
			
			@Override
			public Object eval(ScriptContext ctx) {
				Object list = Util.eval(ctx, from);
				if (list == null) {
					throw new NullPointerException(from + " is null.");
				} else if (list instanceof RestrictedList) {
					to.set(ctx, ((RestrictedList) list).take());
				} else if (list instanceof ObjectReader) {
					to.set(ctx, ((ObjectReader) list).read());
				} else {
					throw new IllegalArgumentException(from + " is " + list.getClass().getName());
				}
				return list;
			}
			
			@Override
			public String toString() {
				// Renders as "(" + source + "+> " + target + ")".
				return new StringBuilder("(").append(from).append(Taker.this.name()).append(" ").append(to).append(")").toString();
			}
		};
	}

	
}
