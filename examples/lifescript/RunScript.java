import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import kd.isc.iscb.util.script.LifeScriptEngine;

/**
 * Example: evaluates the LifeScript file named on the command line and prints its value.
 */
public class RunScript {

	public static void main(String[] args) throws Exception {
		try (Reader reader = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
			System.out.println(new LifeScriptEngine().eval(reader));
		}
	}
}
