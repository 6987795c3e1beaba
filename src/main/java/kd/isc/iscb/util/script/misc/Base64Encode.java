/*
 * Script function that Base64-encodes its first argument, which must be a byte array, and returns
 * the result as a UTF-8 string.
 */
package kd.isc.iscb.util.script.misc;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Base64;
import kd.isc.iscb.util.script.core.NativeFunction;

public class Base64Encode implements NativeFunction {

	public Object call(ScriptContext context, Object[] args) {
		byte[] bytes = Base64.encode((byte[]) args[0]);
		return new String(bytes, D.UTF_8);
	}

	public String name() {
		return "Base64Encode";
	}
}
