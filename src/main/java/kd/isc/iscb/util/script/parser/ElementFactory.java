package kd.isc.iscb.util.script.parser;

import java.util.Map;

/**
 * Registered under a name whose element must be made anew where the name is read, such as a
 * directive that keeps its source line.
 */
public interface ElementFactory {

	Object create(ScriptReader reader, Map<String, Object> context);
}
