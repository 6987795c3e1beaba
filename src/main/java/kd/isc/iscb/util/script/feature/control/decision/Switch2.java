/*
 * Keyword constructor for switch2. Its analyze turns a target operand and a Block of candidates
 * into a Switch2Evaluator at the statement's line. It has no statement builder or literal builder,
 * so both getters return null.
 */
package kd.isc.iscb.util.script.feature.control.decision;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.script.analyzer.expr.MapConstructor;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.statement.Block;

public class Switch2 implements Constructor, StatementStart, StatementEnd, NotExpression {
	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Block block = (Block) pos.getOperand(statement, 1);
		List<Pair<Object, Object>> items = parseCandidates(block);
		Object target = pos.getOperand(statement, 0);

		return new Switch2Evaluator(target, items, statement.line());
	}

	/**
	 * Each block element must be a MapConstructor with exactly one entry, whose key is the label
	 * and whose value is the branch. Any other entry count raises an IscBizException whose message
	 * asks for the "condition : statement;" form. List order is kept, and that order fixes the
	 * matching order.
	 */
	static List<Pair<Object, Object>> parseCandidates(Statement block) {
		List<Pair<Object, Object>> items = new ArrayList<Pair<Object, Object>>(block.length());

		for (int i = 0; i < block.length(); i++) {
			MapConstructor map = (MapConstructor) block.get(i);

			if (map.size() != 1) {
				throw new IscBizException(
						ResManager.loadKDString("子语句的语法是“条件 : 语句;”, 必须用分号（;）结尾。",
								"Switch2_0", "isc-iscb-util"));
			}

			Object key = map.getKey(0);
			Object value = map.getValue(0);

			items.add(new Pair<Object, Object>(key, value));
		}
		return items;
	}

	@Override
	public String name() {
		return "switch2";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return null;
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}
}
