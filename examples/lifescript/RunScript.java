import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeBuilderImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptApplication;
import kd.isc.iscb.util.script.LifeScriptEngine;

/**
 * Example: evaluates the LifeScript file named on the command line and prints its value, then runs
 * a short flow whose node runs LifeScript, and prints the flow's state and output.
 */
public class RunScript {

	public static void main(String[] args) throws Exception {
		try (Reader reader = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
			System.out.println(new LifeScriptEngine().eval(reader));
		}

		FlowImpl flow = new FlowImpl("order", "Order", false, 1, "example");
		flow.addVariable("amount", null, "amount", DataTypes.INTEGER);
		flow.addVariable("total", null, "total", DataTypes.INTEGER);
		flow.addInput("amount");
		flow.addOutput("total");
		new NodeBuilderImpl(new NodeImpl(flow.getRoot(), "price", "Price")).biz(new ScriptApplication("total = amount + 10"));
		flow.solidify();
		FlowRuntime runtime = flow.newInstance("example");
		runtime.execute(120);
		System.out.println(runtime.getState() + " " + runtime.getOutput());
	}
}
