/*
 * Exposes an argument array as a Context whose property names are indexes: "3", "v3" and "V3" all
 * name args[3]. Any other name that passes Hex.isNumber is parsed with Integer.valueOf. An index
 * outside the array gives null from get and false from set and contains.
 */
package kd.isc.iscb.util.script.context;

import java.util.HashMap;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.encoding.Hex;
import kd.isc.iscb.util.script.misc.Consts;

public final class ArrayContext implements Context {

	private Object[] args;

	/**
	 * The array is stored, not copied, so set writes through to the caller's array. Null becomes
	 * an empty array, and more than 1000 entries are rejected, the same bound as the prebuilt
	 * names.
	 */
	public ArrayContext(Object... args) {
		if (args == null) {
			this.args = Consts.EMPTY_OBJ_ARRAY;
		} else {
			this.args = args;
		}
		if (this.args.length > 1000) {
			throw new IscBizException("argument's count is greater than 1000.");
		}
	}

	@Override
	public Object get(String property) {
		int i = parse(args, property);
		return i < 0 ? null : args[i];
	}

	@Override
	public boolean contains(String property) {
		int i = parse(args, property);
		if (i >= 0)
			return true;
		return false;
	}

	@Override
	public boolean set(String property, Object value) {
		int i = parse(args, property);
		if (i >= 0 && i < args.length) {
			args[i] = value;
			return true;
		}
		return false;
	}

	private static int parse(Object[] args, String property) {
		if (args.length == 0) {
			return -1;
		}
		Integer i = map.get(property);
		if (i == null) {
			if (!Hex.isNumber(property)) {
				return -1;
			}
			i = Integer.valueOf(property);
		}
		int index = i;
		return args.length > index ? index : -1;
	}

	// pre-built index names: "0", "v0", "V0" ... up to 999
	private static final HashMap<String, Integer> map = new HashMap<>(3000);
	static {
		for (int i = 0; i < 1000; i++) {
			map.put(String.valueOf(i), i);
			map.put("v" + i, i);
			map.put("V" + i, i);
		}
	}
}
