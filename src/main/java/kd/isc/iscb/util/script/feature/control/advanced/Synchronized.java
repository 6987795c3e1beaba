/*
 * Reads a synchronized statement into a SynchronizedEvaluator holding the lock-key expression, an
 * optional timeout expression, the body and the source line. The lock is taken when that evaluator
 * runs, not here. held_lock is a per-thread slot that other classes in this package can reach.
 */
package kd.isc.iscb.util.script.feature.control.advanced;

import javax.script.ScriptException;

import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.statement.Arguments;

/**
 * The synchronized keyword: "synchronized (key, timeoutMillis) {...}" runs the body holding the
 * named lock of LockFactory.
 */
public class Synchronized implements Constructor, StatementEnd, NotExpression {

	/**
	 * The key of the lock the current thread holds.
	 */
	static final ThreadLocal<String> held_lock = new ThreadLocal<String>();

	@Override
	public String name() {
		return "synchronized";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// The head is either a parenthesized list or one bare expression; a bare head is the lock
		// key with no timeout.
		Object head = pos.getOperand(statement, 0);
		Object lock = head;
		Object timeout = null;
		if (head instanceof Arguments) {
			Arguments args = (Arguments) head;
			// For "(k, 500)" the key is k and the timeout 500, "(k)" leaves the timeout null, and
			// "()" leaves both null; any third argument is ignored.
			lock = args.length() > 0 ? args.get(0) : null;
			timeout = args.length() > 1 ? args.get(1) : null;
		}
		// The body is everything after the head, from operand 1 on.
		Object body = Util.getTail(statement, pos, 1);
		return new SynchronizedEvaluator(lock, timeout, body, statement.line());
	}
}
