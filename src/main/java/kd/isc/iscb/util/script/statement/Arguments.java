package kd.isc.iscb.util.script.statement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.StatementAnalyzer;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;

/**
 * What stands in parentheses. Unanalyzed it holds the elements as read, commas included; analyzed
 * it holds one value per comma-separated part.
 */
public class Arguments extends AbstractStatement implements Evaluator {

	private final StatementEnd terminator;
	private boolean analyzed;

	public Arguments(LifeScriptEngine engine, Map<String, Object> context, Object[] elements, int line, int column,
			StatementEnd terminator) {
		super(engine, context, elements, line, column);
		this.terminator = terminator;
	}

	public StatementEnd terminator() {
		return terminator;
	}

	/**
	 * Analyzes in place and returns itself, so a call still sees its argument list.
	 */
	@Override
	public Object analyze() throws ScriptException {
		if (!analyzed) {
			elements = StatementAnalyzer.analyzeParts(this);
			analyzed = true;
		}
		return this;
	}

	/**
	 * (x) gives the value of x; (a, b) gives a list.
	 */
	@Override
	public Object eval(ScriptContext ctx) {
		if (elements.length == 1) {
			return Util.eval(ctx, elements[0]);
		}
		List<Object> list = new ArrayList<Object>(elements.length);
		for (Object e : elements) {
			list.add(Util.eval(ctx, e));
		}
		return list;
	}

	@Override
	public Statement reconstruct(Object[] elements) {
		return new Arguments(engine, context, elements, line, column, terminator);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < elements.length; i++) {
			if (i > 0) {
				sb.append(analyzed ? ", " : " ");
			}
			sb.append(elements[i]);
		}
		return sb.append(')').toString();
	}
}
