/*
 * Flow trace hook that pauses execution at debugger breakpoints. On each begin it checks that the
 * coordinator has the debugger enabled and that the resource holds a breakpoint for this
 * execution, then passes the coordinator a runtime view carrying the resource, the paused line and
 * all breakpoint lines. The view's context reads values from the execution and refuses writes.
 * Only begin takes part in debugging.
 */
package kd.isc.iscb.util.flow.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.isc.iscb.util.debugger.DebugCoordinator;
import kd.isc.iscb.util.debugger.DebuggableResource;
import kd.isc.iscb.util.debugger.DebuggableRuntime;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.FlowTrace;
import kd.isc.iscb.util.flow.core.i.model.AbstractVariableScope;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.script.context.Context;

public class FlowDebuggerTrace implements FlowTrace {

	private FlowDebuggerResource res;

	public FlowDebuggerTrace(FlowDebuggerResource res) {
		this.res = res;
	}

	@Override
	public void begin(final Execution e) {
		DebugCoordinator c = DebugCoordinator.REF.get();
		if (!c.isDebuggerEnabled()) {
			return;
		}

		if (!res.hasBreakpoint(e)) {
			return;
		}

		DebuggableRuntime runtime = newDebuggableRuntime(e);
		// hasBreakpoint has just returned true, so getLine finds the stored line here.
		c.handleBreakpoint(runtime, res.getLine(e), res.collectBreakpoints());
	}

	private DebuggableRuntime newDebuggableRuntime(final Execution e) {
		return new DebuggableRuntime() {
			@Override
			public DebuggableResource getResource() {
				return res;
			}

			@Override
			public Context getContext() {
				return new Context() {

					@Override
					public Object get(String property) {
						// The #vars key yields the variables visible at this step as name to
						// title.
						if ("#vars".equals(property)) {
							return getVariables(e);
						}

						Object value;
						// Transient runtime properties win over the execution's own values; a null
						// transient value falls through to the execution.
						value = e.getRuntime().getTransientProperty(property);
						if (value != null) {
							return value;
						}

						value = e.get(property);
						return value;
					}

					private Object getVariables(Execution e) {
						AbstractVariableScope scope = (AbstractVariableScope) e.getDefine();
						// LinkedHashMap keeps the order in which the scope returns its variables.
						Map<String, String> vars = new LinkedHashMap<String, String>();
						for (Map.Entry<String, VariableImpl> i : scope.getAvailableVariables().entrySet()) {
							vars.put(i.getKey(), i.getValue().getTitle());
						}
						return vars;
					}

					@Override
					public boolean set(String property, Object value) {
						return false;
					}

					@Override
					public boolean contains(String property) {
						return false;
					}
				};
			}
		};
	}

	@Override
	public boolean end(Execution e, boolean success) {
		return false;
	}

	@Override
	public void endFlow() {

	}

}
