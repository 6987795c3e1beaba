import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeBuilderImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptApplication;
import kd.isc.iscb.util.flow.core.plugin.ext.ScriptCondition;

/**
 * Example: a flow whose nodes run LifeScript. "price" adds the tax to the amount given on the
 * command line; amounts over 100 then get a discount. Prints the run's state and output.
 */
public class RunFlow {

	public static void main(String[] args) {
		FlowImpl flow = new FlowImpl("order", "Order", false, 1, "example");
		flow.addVariable("amount", null, "amount", DataTypes.INTEGER);
		flow.addVariable("total", null, "total", DataTypes.INTEGER);
		flow.addInput("amount");
		flow.addOutput("total");

		NodeImpl root = flow.getRoot();
		new NodeBuilderImpl(new NodeImpl(root, "price", "Price")).biz(new ScriptApplication("total = amount + 10"));
		new NodeBuilderImpl(new NodeImpl(root, "discount", "Discount")).biz(new ScriptApplication("total = total - 5"));
		new NodeImpl(root, "done", "Done");
		new TransitionImpl(flow, "t1", null, Transition.Type.NORMAL, "price", "discount").setCondition(new ScriptCondition("amount > 100"));
		new TransitionImpl(flow, "t2", null, Transition.Type.NORMAL, "price", "done");
		flow.solidify();

		FlowRuntime runtime = flow.newInstance("example");
		runtime.execute(args.length > 0 ? args[0] : "120");
		System.out.println(runtime.getState() + " " + runtime.getOutput());
	}
}
