package kd.isc.iscb.util.script.feature.control.advanced;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.NotExpression;
import kd.isc.iscb.util.script.core.QName;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.statement.Arguments;

/**
 * The function keyword: "function name(a, b) {...}", or without the name for an anonymous one.
 * The statement gives the function itself; a named one also completes the proxy its name is
 * bound to.
 */
public class FunctionBuilder implements Constructor, StatementEnd, NotExpression {

	@Override
	public String name() {
		return "function";
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object first = statement.length() > 1 ? pos.getOperand(statement, 0) : null;
		// the name was made a QName by FunctionProxy.preHandle while reading
		String name = first instanceof QName ? ((QName) first).name() : null;
		int index = name == null ? 0 : 1;
		Object params = statement.length() > index + 1 ? pos.getOperand(statement, index) : null;
		if (!(params instanceof Arguments)) {
			throw error(statement);
		}
		Arguments args = (Arguments) params;
		String[] names = new String[args.length()];
		for (int i = 0; i < names.length; i++) {
			if (!(args.get(i) instanceof Identifier)) {
				throw error(statement);
			}
			names[i] = ((Identifier) args.get(i)).name();
		}
		Object body = Util.getTail(statement, pos, index + 1);
		FunctionImpl impl = new FunctionImpl(statement.getEngine(), name, names, body, statement.line());
		if (name != null) {
			FunctionProxy.postHandle(statement.getContext(), impl);
		}
		return impl;
	}

	private static ScriptException error(Statement statement) {
		return new ScriptException(String.format(ResManager.loadKDString(
				"函数定义的语法是：function 函数名(参数1, 参数2) {...}，行号：%s", "FunctionBuilder_0", "isc-iscb-util"),
				statement.line()));
	}
}
