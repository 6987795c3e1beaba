package kd.isc.iscb.util.script.misc;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shared immutable empties. Raw types, so callers can cast them to any element type.
 */
@SuppressWarnings("rawtypes")
public final class Consts {
	public static final Object[] EMPTY_OBJ_ARRAY = new Object[0];
	public static final Map EMPTY_MAP = Collections.EMPTY_MAP;
	public static final List EMPTY_LIST = Collections.EMPTY_LIST;

	private Consts() {
	}
}
