/*
 * Builds the script "switch" construct. Analysis takes the first operand, which is a map literal
 * either bare or wrapped in a statement, and returns a function. When that function is called, it
 * tests the map's keys in index order and resolves the value of the first key that evaluates
 * truthy, or returns null if no key does. Keys can see variables from a non-empty map passed as
 * the first argument, but the chosen value is resolved in the caller's context.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.analyzer.expr.MapConstructor;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.Reference;
import kd.isc.iscb.util.script.core.Statement;

public class SwitchBuilder implements Constructor, Operator {

	@Override
	public String name() {
		return "switch";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object operand = pos.getOperand(statement, 0);
		MapConstructor map = (MapConstructor) (operand instanceof MapConstructor ? operand : ((Statement) operand).get(0));
		return new NativeFunction() {
			
			@Override
			public Object call(ScriptContext ctx, Object[] args) {
				ScriptContext nctx = ctx;
				// Only a non-empty map as first argument gives the key tests their own context; an
				// empty map or any other argument leaves them in the caller's context.
				if (args.length > 0 && args[0] instanceof Map) {
					Map<String, Object> vars = (Map<String, Object>) args[0];
					if (vars.size() > 0) {
						nctx = new LifeScriptContext(vars);
					}
				}
				for (int i = 0; i < map.size(); i++) {
					Object key = Util.eval(nctx, map.getKey(i));
					if (Util.objectToBoolean(key)) {
						return handleTarget(ctx, map.getValue(i), args);
					}
				}
				return null;
			}
			
			@Override
			public String name() {
				return null;
			}
			
			public String toString() {
				return "SWITCH";
			}
		};
	}

	@Override
	public int priority() {
		return 0;
	}
	
	@Override
	public int type() {
		return 1;
	}

	/**
	 * A function target is called with the switch's own arguments. Any other target is evaluated,
	 * and if that gives null and the target is a reference, the reference's name is returned, so a
	 * bare identifier with no value works as a text label.
	 */
	static Object handleTarget(ScriptContext ctx, Object target, Object[] args) {
		if (target instanceof NativeFunction) {
			return ((NativeFunction) target).call(ctx, args);
		} else {
			Object value = Util.eval(ctx, target);
			if (value != null) {
				return value;
			}
			if (target instanceof Reference) {
				return ((Reference) target).name();
			}
		}
		return null;
	}

}
