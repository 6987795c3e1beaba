/*
 * Shared base for shift operators: call checks the runtime type of the left operand and dispatches
 * to the int, long or BigInteger calc a subclass provides, so an Integer is shifted with int
 * width. A null left operand yields null.
 */
package kd.isc.iscb.util.script.feature.op.bit;

import java.math.BigInteger;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;

abstract class ShiftBase implements NativeFunction, Operator {

	@Override
	final public int type() {
		return 4;
	}

	@Override
	final public int priority() {
		return 5;
	}

	@Override
	final public Object call(ScriptContext ctx, Object[] args) {
		Object a = args[0];
		if ( a == null ) return null;
		
		// The shift count is any Number cut to int with intValue, so a Double 2.7 becomes 2.
		int b = ((Number)args[1]).intValue();
		if ( a instanceof Integer ) {
			int ai = (Integer) a;
			return this.calc(ai, b);
		}
		
		if ( a instanceof Long ) {
			long al = (Long) a;
			return this.calc(al, b);
		}
		
		if ( a instanceof BigInteger ) {
			BigInteger ab = (BigInteger) a;
			return this.calc(ab, b);
		}
		
		// Other left operand types, such as Short or Double, are rejected with their class name
		// and value.
		throw new UnsupportedOperationException(new StringBuilder().append(a.getClass().getName())
				.append(":").append(a).toString());
	}
	
	abstract Object calc(int a, int b);
	
	abstract Object calc(long a, int b);
	
	abstract Object calc(BigInteger a, int b);
}
