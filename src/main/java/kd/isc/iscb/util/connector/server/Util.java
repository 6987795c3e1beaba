package kd.isc.iscb.util.connector.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Util {

	private static final TaskExecutor executor = new DefaultTaskExecutor();

	/**
	 * Reads KEY=VALUE lines, both sides trimmed. Blank lines, lines starting with # or ; and
	 * [section] lines are skipped, as is a line without '='. The map may be changed.
	 */
	public static Map<String, String> ini2map(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : text.split("\r?\n|\r")) {
			line = line.trim();
			int i = line.indexOf('=');
			if (i <= 0 || line.startsWith("#") || line.startsWith(";") || line.startsWith("[")) {
				continue;
			}
			map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
		}
		return map;
	}

	public static void asyncExecTask(Runnable r) {
		executor.execute(r);
	}
}
