/*
 * Defines the "tuple" constructor. Analysis reads the statement's operands as field names into one
 * Schema, which every tuple made by the returned function shares. A call wraps its arguments in a
 * Tuple of that schema.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.data.Schema;
import kd.isc.iscb.util.script.data.Tuple;

public class TupleBuilder implements Constructor{

	@Override
	public String name() {
		return "tuple";
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		// The count is one less than the statement length; zero or less fails with "No fields!".
		// Each counted operand must be an Identifier, or the cast fails during analysis.
		int count = statement.length() - 1;
		if (count <= 0) {
			throw new IscBizException("No fields!");
		}
		String[] fields = new String[count];
		for (int i = 0; i < count; i++) {
			Identifier id = (Identifier) pos.getOperand(statement, i);
			fields[i] = id.name();
		}
		final Schema schema = new Schema(fields);
		return new NativeFunction() {
	
			@Override
			public Object call(ScriptContext ctx, Object[] args) {
				// Arguments are fitted to the schema. With fields (a, b, c) and two arguments, c
				// is null; with four arguments, the fourth is dropped. When the lengths match, the
				// caller's array is used as is.
				if (args.length != schema.size()) {
					Object[] params = new Object[schema.size()];
					System.arraycopy(args, 0, params, 0, Math.min(params.length, args.length));
					args = params;
				}
				return new Tuple(schema, args);
			}
			
			@Override
			public String name() {
				return null;
			}
		};
	}

}
