/*
 * Holds the variable values of one flow or sub-flow instance, indexed by variable address,
 * together with the executions running in it and its child areas, forming a tree of nested
 * sub-flows. toJson and fromJson write and rebuild this tree as maps and lists, with transient
 * variables stored as null. A sub-flow's area registers with its host's area when created. Once
 * its last execution is removed and it isn't canceled, it writes its outputs back and detaches
 * from its parent. setAt also queues an execution for the variable's commands.
 */
package kd.isc.iscb.util.flow.core.i.runtime;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.DataArea;
import kd.isc.iscb.util.flow.core.Variable;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Output;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.script.misc.Consts;

@SuppressWarnings("unchecked")
public final class DataAreaImpl extends PropertyContainerImpl implements DataArea {
	private String id;
	private DataAreaImpl parent;
	private FlowImpl flow;
	private RuntimeImpl runtime;
	private ExecutionImpl host;
	/**
	 * Slot i holds the value of the flow's variable i; the length equals the flow's variable
	 * count.
	 */
	private Object[] values;
	private LinkedList<ExecutionImpl> executions = new LinkedList<ExecutionImpl>();
	/**
	 * Stays null until the first child is added, and hasSubDataAreas tests only for null.
	 */
	private ArrayList<DataAreaImpl> children;
	private boolean canceled = false;

	private DataAreaImpl() {
		// 用于fromJson
	}

	/**
	 * Rebuilds an area from a map produced by toJson. The flow id must be a key in flows,
	 * otherwise an IscBizException is thrown. Boolean.parseBoolean reads a missing canceled entry
	 * as false.
	 */
	static DataAreaImpl fromJson(HashMap<String, FlowImpl> flows, RuntimeImpl runtime, Map<String, Object> e,
			DataAreaImpl parent) {
		String id = (String) e.get("flow");
		FlowImpl flow = flows.get(id);
		if (flow == null) {
			throw new IscBizException("FlowDef (" + id + ") doesn't exist!");
		}
		DataAreaImpl da = new DataAreaImpl();
		da.id = (String) e.get("id");
		da.parent = parent;
		da.flow = flow;
		da.runtime = runtime;
		da.canceled = Boolean.parseBoolean((String) e.get("canceled"));
		restoreHost(runtime, e, da);
		restoreExecutions(flows, runtime, e, da);
		restoreValues(runtime, e, flow, da);
		restoreChildren(flows, runtime, e, da);
		da.restoreProperties(e);
		return da;
	}

	private static void restoreChildren(HashMap<String, FlowImpl> flows, RuntimeImpl runtime, Map<String, Object> e,
			DataAreaImpl da) {
		// An absent or empty list leaves children null; each child is rebuilt recursively with da
		// as its parent.
		Collection<Map<String, Object>> children = (Collection<Map<String, Object>>) e.get("children");
		if (children == null || children.size() == 0) {
			return;
		}
		da.children = new ArrayList<DataAreaImpl>();
		for (Map<String, Object> e1 : children) {
			DataAreaImpl c = fromJson(flows, runtime, e1, da);
			da.children.add(c);
		}
	}

	/**
	 * The stored list must hold exactly one entry per flow variable, so position i maps to address
	 * i. Transient variables stay null, and the others are narrowed to their declared type.
	 */
	private static void restoreValues(RuntimeImpl runtime, Map<String, Object> e, FlowImpl flow, DataAreaImpl da) {
		int count = flow.variableCount();
		da.values = new Object[count];

		Collection<Object> values = (Collection<Object>) e.get("values");
		if (da.values.length != values.size()) {
			throw new IscBizException("Variables' number dismatches!");
		}

		int i = 0;
		for (Object v : values) {
			VariableImpl var = flow.getVariable(i);
			if (!var.isTransient()) {
				DataType type = var.getType();
				da.values[i] = type.narrow(v);
			}
			i++;
		}
	}

	private static void restoreExecutions(HashMap<String, FlowImpl> flows, RuntimeImpl runtime, Map<String, Object> e,
			DataAreaImpl da) {
		Collection<Map<String, Object>> executions = (Collection<Map<String, Object>>) e.get("executions");
		if (executions == null) {
			return;
		}
		for (Map<String, Object> map : executions) {
			da.executions.add(ExecutionImpl.fromJson(flows, map, runtime, da));
		}
	}

	/**
	 * A missing or empty host id marks the root area. A non-empty id the runtime can't resolve is
	 * an error.
	 */
	private static void restoreHost(RuntimeImpl runtime, Map<String, Object> e, DataAreaImpl da) {
		String host = (String) e.get("host");
		if (host != null && host.length() > 0) {
			da.host = runtime.getExecution(host);
			if (da.host == null) {
				throw new IscBizException("Execution (" + host + ") doesn't exist!");
			}
		}
	}

	void toJson(HashMap<String, Object> e) {
		e.put("id", id);
		e.put("host", host == null ? "" : host.getId());// 因为根流程无执行者
		e.put("flow", flow.getId());
		e.put("crc", flow.getCrc());
		e.put("canceled", String.valueOf(canceled));

		saveValues(e);
		saveExecutions(e);
		saveChildren(e);
		saveProperties(e);
	}

	private void saveExecutions(HashMap<String, Object> e) {
		if (this.executions.size() == 0) {
			return;
		}
		ArrayList<Object> executions = new ArrayList<Object>();
		e.put("executions", executions);
		for (ExecutionImpl d : this.executions) {
			HashMap<String, Object> execution = new HashMap<String, Object>();
			executions.add(execution);
			d.toJson(execution);
		}
	}

	private void saveChildren(HashMap<String, Object> e) {
		if (this.children != null) {
			ArrayList<Object> children = new ArrayList<Object>(this.children.size());
			e.put("children", children);
			for (DataAreaImpl d : this.children) {
				HashMap<String, Object> mem = new HashMap<String, Object>();
				children.add(mem);
				d.toJson(mem);
			}
		}
	}

	private void saveValues(HashMap<String, Object> e) {
		// Transient variables are saved as null placeholders so that list positions still match
		// addresses, which the size check in restoreValues requires.
		ArrayList<Object> values = new ArrayList<Object>(this.values.length);
		e.put("values", values);
		for (int i = 0; i < this.values.length; i++) {
			VariableImpl v = this.flow.getVariable(i);
			if (v.isTransient()) {
				values.add(null);
			} else {
				DataType type = v.getType();
				values.add(type.forJson(this.values[i]));
			}
		}
	}

	/**
	 * Creates the root area for the runtime's main flow; it has no host and no parent.
	 */
	public DataAreaImpl(RuntimeImpl runtime) {
		this(runtime, runtime.getFlow(), null);
	}

	void add(ExecutionImpl e) {
		executions.add(e);
	}

	/**
	 * Creates a sub-flow area after every variable has been reset to its initial value.
	 * inputValues[i] goes to slot inputAddresses[i], so addresses {2,0} with values {a,b} set slot
	 * 2 to a and slot 0 to b. The area then adds itself to the host's memory as a child.
	 */
	public DataAreaImpl(ExecutionImpl host, FlowImpl flow, int[] inputAddresses, Object[] inputValues) {
		this(host.getRuntime(), flow, host);
		for (int i = 0; i < inputAddresses.length; i++) {
			int v = inputAddresses[i];
			this.values[v] = inputValues[i];
		}

		this.parent = host.getMemory();
		if (this.parent.children == null) {
			this.parent.children = new ArrayList<DataAreaImpl>();
		}
		this.parent.children.add(this);
	}

	void remove(ExecutionImpl e) {
		executions.remove(e);
		if (executions.size() == 0 && !canceled) {// 所有执行都结束，才结束子流程
			// Outputs are written to the parent before the area detaches from it. A canceled area
			// skips all three steps and stays attached.
			output2parent();
			this.parent.children.remove(this);
			this.host = null;
		}
	}

	private void output2parent() {
		// The host's node decides which values are copied back; a node without an Output copies
		// nothing.
		Output output = ((NodeImpl) getHost().getDefine()).getOutput();
		if (output != null) {
			output.output(this);
		}
	}

	public void setCanceled() {
		canceled = true;
	}

	public int getExecutionCount() {
		return executions.size();
	}

	@Override
	public RuntimeImpl getRuntime() {
		return runtime;
	}

	@Override
	public FlowImpl getFlow() {
		return flow;
	}

	/**
	 * Takes a fresh id from the runtime's counter and initializes every slot from its variable's
	 * initial value.
	 */
	private DataAreaImpl(RuntimeImpl runtime, FlowImpl flow, ExecutionImpl host) {
		this.host = host;
		this.flow = flow;
		this.runtime = runtime;

		this.id = String.valueOf(runtime.nextId());
		int count = flow.variableCount();
		values = new Object[count];
		for (int i = 0; i < count; i++) {
			VariableImpl v = flow.getVariable(i);
			reset(v);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The root area has no host, so it resolves lazily to the runtime's root execution and caches
	 * it.
	 */
	public ExecutionImpl getHost() {
		if (host == null) {
			host = runtime.getRootExecution();
		}
		return host;
	}

	@Override
	public Object getAt(Variable v) {
		return innerGet((VariableImpl) v);
	}

	@Override
	public Object getAt(int address) {
		return values[address];
	}

	private Object innerGet(VariableImpl v) {
		return values[v.getAddress()];
	}

	void innerSetAt(VariableImpl v, Object value) {
		int address = v.getAddress();
		values[address] = v.getType().narrow(value);
	}

	public void clear(VariableImpl v) {
		values[v.getAddress()] = null;
	}

	/**
	 * An array initial value is fed element by element through innerSetAt, each call overwriting
	 * the slot with the narrowed element; an empty array leaves the slot null. No events fire
	 * here.
	 */
	public void reset(VariableImpl v) {
		clear(v);
		Object init = v.getInitValue();
		if (init != null) {
			if (init.getClass().isArray()) {
				int len = Array.getLength(init);
				for (int i = 0; i < len; i++) {
					Object o = Array.get(init, i);
					innerSetAt(v, o);
				}
			} else {
				innerSetAt(v, init);
			}
		}
	}

	private void fireEvent(VariableImpl v) {
		if (v.getCommandCount() > 0) {
			// Runs only for variables with commands. The new execution belongs to this area's host
			// and is pushed at the front, so it runs before executions already queued.
			ExecutionImpl e = new ExecutionImpl(getHost(), v, this);
			runtime.pushAtFirst(e);
		}
	}

	public void setAt(VariableImpl v, Object value) {
		innerSetAt(v, value);
		fireEvent(v);
	}

	@Override
	public DataAreaImpl getParent() {
		return parent;
	}

	@Override
	public List<DataAreaImpl> getChildren() {
		// Callers get a read-only view, or the shared empty list when there are no children.
		if (children != null) {
			return Collections.unmodifiableList(children);
		}
		return (List<DataAreaImpl>) Consts.EMPTY_LIST;
	}

	public boolean hasSubDataAreas() {
		if (children != null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return id;
	}
}
