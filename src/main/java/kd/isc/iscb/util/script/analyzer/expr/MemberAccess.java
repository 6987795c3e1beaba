/*
 * Folds postfix forms of a parsed expression (member access, indexing, filters and calls) into
 * single nodes, rewriting the element array in place from left to right. process reads with cursor
 * i and writes with floater p. It hands each element to a helper, which either replaces the
 * operand at p or appends the element after it. Helpers return the new p, except
 * processMemberAccessor, which consumes two elements and returns the next cursor. Operands that
 * are a Constructor go through ConstructorAnalyzer instead of becoming a plain Invocation.
 */
package kd.isc.iscb.util.script.analyzer.expr;

import java.util.Map;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.analyzer.ConstructorAnalyzer;
import kd.isc.iscb.util.script.core.AccessorByFilter;
import kd.isc.iscb.util.script.core.AccessorByIndex;
import kd.isc.iscb.util.script.core.AccessorByName;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.ToolKit;
import kd.isc.iscb.util.script.feature.control.stream.Filter;
import kd.isc.iscb.util.script.statement.Arguments;
import kd.isc.iscb.util.script.statement.Block;
import kd.isc.iscb.util.script.statement.Invocation;

// <operand><member> ==> <members>

public class MemberAccess {

	/**
	 * Returns the new length; slots beyond it are stale. Example: a, AccessorByName, b,
	 * Arguments(x) first puts the accessor on a for "b" in slot 0, then an Invocation of it with
	 * x, so 1 is returned. Fewer than 2 elements leave nothing to fold.
	 */
	static int process(LifeScriptEngine engine, Map<String, Object> context,
			Object[] elements, int length, Statement smt)
			throws ScriptException {

		if (length < 2) {
			return length;
		}

		// Invariant: elements[0..p] hold finished output and p never passes i, so writing at p or
		// p+1 never overwrites an unread element.
		int p = 0; // position floater
		int i = 1; // cursor
		while (i < length) {

			Object current = elements[i];
			Object prior = Util.getPriorElement(elements, p);

			// found accessor
			if (current instanceof AccessorByName) {

				// p stays put; the element after the accessor is consumed as the member, so the
				// cursor advances by two.
				i = processMemberAccessor(engine, context, elements, p, i,
						(AccessorByName) current, prior, smt);

			} else

			// found index accessor
			if (current instanceof ListConstructor) {

				p = processIndexAccessor(engine, context, elements, p, current,
						prior, smt);
				i++;

			} else

			// found flow calculator
			if (isFilter(current, prior)) {

				p = processFilterAccessor(engine, context, elements, p, current, prior, smt);
				i++;

			} else

			if (current instanceof Arguments) {

				// arguments

				Arguments s = (Arguments) current;

				p = processInvocationWithArgs(engine, context, elements, p, s,
						prior, smt);
				i++;

			} else

			if (Util.isOperand(current)) {

				// reflect

				p = processInvocationWithOneArg(engine, context, elements, p,
						current, prior, smt);
				i++;

			} else {

				p++;
				elements[p] = current;
				i++;
			}
		}

		// return
		return p + 1;
	}

	private static int processFilterAccessor(LifeScriptEngine engine, Map<String, Object> context,
			Object[] elements, int p, Object current, Object container, Statement smt) throws ScriptException {
		if (container instanceof Constructor) {
			Object[] args = new Object[] { container, current };
			elements[p] = ConstructorAnalyzer.INS.analyze(new Invocation(engine, context, args, smt.line()));
		} else {
			AccessorByFilter accessor = (AccessorByFilter) engine.get("{}");
			elements[p] = accessor.create(container, current, smt);
		}
		return p;
	}

	/**
	 * A MapConstructor or Block right after an operand is a filter on that operand; otherwise the
	 * later branches handle it.
	 */
	private static boolean isFilter(Object current, Object prior) {
		if (!Util.isOperand(prior)) {
			return false;
		}
		if (current instanceof MapConstructor || current instanceof Block) {
			return true;
		}
		return false;
	}

	/**
	 * After an operand the argument list becomes a call with the callee in args[0] and the
	 * parameters after it, so f(x, y) gives {f, x, y}; after a non-operand the list is appended as
	 * an element of its own.
	 */
	private static int processInvocationWithArgs(LifeScriptEngine engine, Map<String, Object> context,
			Object[] elements, int p, Arguments params, Object prior, Statement smt) throws ScriptException {
		if (Util.isOperand(prior)) {
			Object[] args = new Object[params.length() + 1];
			args[0] = prior;
			int i = 0;
			for (int j = 1; j < args.length; j++) {
				args[j] = params.get(i);
				i++;
			}
			if (prior instanceof Constructor) {
				elements[p] = ConstructorAnalyzer.INS.analyze(new Invocation(engine, context, args, smt.line()));
			} else {
				elements[p] = new Invocation(engine, context, args, smt.line());
			}
		} else {
			p++;
			elements[p] = params;
		}
		return p;
	}

	private static int processInvocationWithOneArg(LifeScriptEngine engine, Map<String, Object> context,
			Object[] elements, int p, Object current, Object prior, Statement smt) throws ScriptException {
		if (Util.isOperand(prior)) {
			if (prior instanceof Constructor) {
				elements[p] = ConstructorAnalyzer.INS.analyze(new Invocation(engine, context, new Object[] { prior, current }, smt.line()));
			} else {
				elements[p] = new Invocation(engine, context, new Object[] { prior, current }, smt.line());
			}
		} else {
			p++;
			elements[p] = current;
		}
		return p;
	}

	/**
	 * An index list after an operand replaces it: a predicate list becomes a Filter on its first
	 * entry, and any other list goes to the "[]" accessor held by the engine. After a non-operand
	 * the list stays as a literal.
	 */
	private static int processIndexAccessor(LifeScriptEngine engine, Map<String, Object> context,
			Object[] elements, int p, Object index, Object stub, Statement smt) throws ScriptException {
		if (Util.isOperand(stub)) {
			AccessorByIndex accessor = (AccessorByIndex) engine.get("[]");
			ListConstructor lc = (ListConstructor) index;
			if (lc.isPredicate()) {
				elements[p] = Filter.createFilter(stub, lc.get(0));
			} else {
				elements[p] = accessor.create(stub, lc, smt);
			}

		} else {
			p++;
			elements[p] = index;
		}
		return p;
	}

	/**
	 * Returns the cursor, not p. A Constructor member on a target other than a ToolKit yields a
	 * ConstructorProxy; otherwise the name comes from an Identifier or from toString().
	 */
	private static int processMemberAccessor(LifeScriptEngine engine, Map<String, Object> context,
			Object[] elements, int p, int i, AccessorByName accessor, Object stub, Statement smt)
			throws ScriptException {
		Object id = elements[i + 1];

		if (id instanceof Constructor && !(stub instanceof ToolKit)) {
			elements[p] = new ConstructorProxy(stub, (Constructor) id, accessor, smt);
		} else {
			String name = id instanceof Identifier ? ((Identifier) id).name() : id.toString();
			elements[p] = accessor.create(stub, name, smt);
		}
		i += 2;
		return i;
	}
}
