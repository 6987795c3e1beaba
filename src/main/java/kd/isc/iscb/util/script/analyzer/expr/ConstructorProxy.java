/*
 * Binds a Constructor to a fixed stub operand. Analysis hands the stub to the wrapped constructor
 * as an extra trailing element. Evaluation and assignment go to an Accessor that the
 * AccessorByName builds from the stub and the constructor's name when the proxy is created.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.core.Accessor;
import kd.isc.iscb.util.script.core.AccessorByName;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;

public class ConstructorProxy implements Constructor, Evaluator, Storer {
	private Object stub;
	private Constructor c;
	private Accessor accessor;

	/**
	 * If the factory returns something other than an Accessor, a placeholder is kept instead.
	 * Construction still succeeds, and the failure appears only when eval or set is called.
	 */
	public ConstructorProxy(Object stub, Constructor c, AccessorByName accessor, Statement smt) throws ScriptException {
		this.stub = stub;
		this.c = c;
		Object impl = accessor.create(stub, c.name(), smt);
		if (impl instanceof Accessor) {
			this.accessor = (Accessor) impl;
		} else {
			this.accessor = createAccessorProxy(stub, accessor, c);
		}
	}

	/**
	 * Both operations throw UnsupportedOperationException whose message joins the stub, the
	 * factory and the constructor.
	 */
	private Accessor createAccessorProxy(Object stub, AccessorByName accessor, Constructor c) {
		return new Accessor() {

			public Object set(ScriptContext ctx, Object value) {
				throw new UnsupportedOperationException(stub + "" + accessor + c);
			}

			public Object eval(ScriptContext ctx) {
				throw new UnsupportedOperationException(stub + "" + accessor + c);
			}
		};
	}

	public String name() {
		return c.name();
	}

	/**
	 * For example, a statement of [x, y] reaches the wrapped constructor as [x, y, stub].
	 */
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		int count = statement.length();
		Object[] elements = new Object[count + 1];
		System.arraycopy(statement.getElements(), 0, elements, 0, count);
		elements[count] = stub;
		return c.analyze(statement.reconstruct(elements), pos);
	}

	public Object eval(ScriptContext ctx) {
		return accessor.eval(ctx);
	}

	public Object set(ScriptContext ctx, Object value) {
		return accessor.set(ctx, value);
	}

	@Override
	public String toString() {
		String name = c instanceof Identifier ? c.name() : c.toString();
		StringBuilder s = new StringBuilder();
		s.append(stub).append(accessor).append(name);
		return s.toString();
	}
}
