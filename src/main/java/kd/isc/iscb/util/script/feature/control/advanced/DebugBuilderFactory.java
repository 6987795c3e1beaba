package kd.isc.iscb.util.script.feature.control.advanced;

import java.util.Map;

import kd.isc.iscb.util.script.parser.ElementFactory;
import kd.isc.iscb.util.script.parser.ScriptReader;

/**
 * Registered as "#debug": each directive read gets its own DebugBuilder holding its line.
 */
public final class DebugBuilderFactory implements ElementFactory {

	@Override
	public Object create(ScriptReader reader, Map<String, Object> context) {
		return new DebugBuilder(reader);
	}
}
