/*
 * Holds a whole flow definition: nodes, transitions, groups and variables register themselves into
 * it, and input and output parameters are chosen from its local variables. solidify then compiles
 * everything in a fixed order, freezes the collections and computes a checksum. The frozen flow
 * starts runtimes through newInstance or restores them from JSON. Subflows cannot be started
 * directly or given a synchronizer.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import kd.isc.iscb.util.data.UniqueList;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.Group;
import kd.isc.iscb.util.flow.core.Logger;
import kd.isc.iscb.util.flow.core.Node;
import kd.isc.iscb.util.flow.core.ProcessElement;
import kd.isc.iscb.util.flow.core.VariableScope;
import kd.isc.iscb.util.flow.core.i.arithmetic.Graph;
import kd.isc.iscb.util.flow.core.i.c.composite.SubFlowIsDone;
import kd.isc.iscb.util.flow.core.i.runtime.RuntimeImpl;
import kd.isc.iscb.util.flow.core.plugin.FlowExecutionSync;

public final class FlowImpl extends AbstractVariableScope implements Flow, VariableScope {

	private Map<String, NodeImpl> nodes = new LinkedHashMap<>();

	private Map<String, TransitionImpl> transitions = new LinkedHashMap<>();

	private UniqueList<VariableImpl> input = new UniqueList<>(4);

	private UniqueList<VariableImpl> output = new UniqueList<>(4);

	/**
	 * Keyed by element id as registered, unlike the inherited name-keyed local variables returned
	 * by getVariables.
	 */
	private Map<String, VariableImpl> variables = new HashMap<>();

	/**
	 * 在流程中新建的变量地址一直累加，便于通过地址寻到变量
	 */
	private List<VariableImpl> variable_addresses = new ArrayList<>();

	private Map<String, GroupImpl> groups = new HashMap<>();

	private Logger log;

	private boolean has_async_nodes = false;
	private NodeImpl root;

	private boolean is_sub_flow = false;

	/**
	 * Stays null until solidify has run.
	 */
	private String crc;

	private int version;
	private String systemName;

	public FlowImpl(String id, String title, boolean isSubFlow, int version, String systemName) {
		super(id, title);
		// Created after the super constructor, so the new node already sees this flow as its
		// owner.
		this.root = new NodeImpl(this);
		this.is_sub_flow = isSubFlow;
		this.version = version;
		this.systemName = systemName;
	}
	
	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public String getSystemName() {
		return systemName;
	}

	public Logger getLogger() {
		return log;
	}
	
	@Override
	public boolean isSubFlow() {
		return is_sub_flow;
	}

	public void setLogger(Logger log) {
		this.log = log;
	}

	public void setSynchronizer(FlowExecutionSync synchronizer) {
		if (this.is_sub_flow) {
			throw new IscBizException("'" + this + "' is subflow!");
		}
		this.root.setSynchronizer(synchronizer);
	}

	@Override
	public int variableCount() {
		return variable_addresses.size();
	}

	@Override
	public NodeImpl getNode(String id) {
		return nodes.get(id);
	}

	@Override
	public VariableImpl getVariable(int address) {
		// An address is the registration position: the first variable registered has address 0.
		return variable_addresses.get(address);
	}

	@Override
	public Map<String, ? extends Node> getNodes() {
		return nodes;
	}

	public GroupImpl getScope(String id) {
		return groups.get(id);
	}

	public Map<String, ? extends Group> getScopes() {
		return groups;
	}

	@Override
	public List<VariableImpl> getOutputVariables() {
		return Collections.unmodifiableList(output);
	}

	@Override
	public List<VariableImpl> getInputVariables() {
		return Collections.unmodifiableList(input);
	}

	void register(ProcessElement element) {
		// Each element kind has its own map, so the same id may be used by a node and a
		// transition, but two of one kind throw; any other kind is rejected with
		// IllegalArgumentException.
		String key = element.getId();
		ProcessElement original = null;
		if (element instanceof NodeImpl) {
			original = nodes.put(key, (NodeImpl) element);
		} else if (element instanceof GroupImpl) {
			original = groups.put(key, (GroupImpl) element);
		} else if (element instanceof VariableImpl) {
			VariableImpl v = (VariableImpl) element;
			original = variables.put(key, v);
			variable_addresses.add(v);
		} else if (element instanceof TransitionImpl) {
			original = transitions.put(key, (TransitionImpl) element);
		} else {
			throw new IllegalArgumentException();
		}
		if (original != null) {
			throw new IscBizException("Element '" + key + "' was registed!");
		}
	}

	public AbstractExecutable getExecutable(String id) {
		// Nodes take precedence over variables with the same id; neither match throws.
		AbstractExecutable e = nodes.get(id);
		if (e == null) {
			e = variables.get(id);
		}
		if (e == null) {
			throw new IscBizException("Element '" + id + "' doesn't exist!");
		}
		return e;
	}

	public void addInput(String var) {
		// Looked up by name among the flow's own local variables; naming one twice throws.
		VariableImpl variable = this.getVariable(var);
		if (variable == null) {
			throw new IscBizException("Variable '" + var + "' doesn't exist!");
		}
		if (!this.input.add(variable)) {
			throw new IscBizException("Variable '" + var + "' has been set as input parameter!");
		}
	}

	public void addOutput(String var) {
		VariableImpl variable = this.getVariable(var);
		if (variable == null) {
			throw new IscBizException("Variable '" + var + "' doesn't exist!");
		}
		if (!this.output.add(variable)) {
			throw new IscBizException("Variable '" + var + "' has been set as output parameter!");
		}
	}

	/**
	 * Order matters: the flow's own scope compiles first, then groups, the node tree from the
	 * root, transitions, and variables in address order. Collections are frozen only afterwards,
	 * and the checksum is taken last over the compiled commands.
	 */
	public void solidify() {
		compileMe();
		compileGroups();
		compileNodes();
		compileTransitions();
		compileVars();

		solidifyMyFields();

		generateCRC();
	}

	private void solidifyMyFields() {
		input.fix();
		output.fix();
		groups = Collections.unmodifiableMap(groups);
		nodes = Collections.unmodifiableMap(nodes);
	}

	private void compileVars() {
		for (VariableImpl var : variable_addresses) {
			var.compile();
		}
	}

	private void compileTransitions() {
		for (TransitionImpl tran : transitions.values()) {
			tran.compile();
		}
	}

	private void compileMe() {
		compile();
		// 确认子流程是否处理完毕
		this.root.insert(SubFlowIsDone.CMD);

		// A subflow without at least one input parameter is rejected.
		if (this.is_sub_flow && this.input.size() == 0) {
			throw new IscBizException("Subflow '" + this + "' has no input parameters!");
		}

	}

	private void compileNodes() {
		this.root.compile();
	}

	private void compileGroups() {
		for (GroupImpl group : groups.values()) {
			group.compile();
		}
	}

	@Override
	public NodeImpl getRoot() {
		return root;
	}

	@Override
	public TransitionImpl getTransition(String id) {
		return transitions.get(id);
	}

	@Override
	Map<String, VariableImpl> getOtherAvailableVariables() {

		return this.getVariables();
	}

	@Override
	public FlowRuntime newInstance() {
		return newInstance(null);
	}

	@Override
	public FlowRuntime newInstance(String id) {
		// A null id is passed on unchanged to the runtime.
		if (this.isSubFlow()) {
			throw new UnsupportedOperationException("'" + this + "' is subflow!");
		}
		return new RuntimeImpl(this, id);
	}

	@Override
	public String dumpMicroPrograms() {

		StringBuilder sb = new StringBuilder();
		sb.append("variables: ");
		for (VariableImpl v : variable_addresses) {
			v.dumpMicroProgram(sb);
		}

		// The output is variables, then nodes, then the diagram, separated by blank lines.
		sb.append("\r\n\r\n").append("nodes: ");
		root.dumpMicroProgram(sb, 0);

		sb.append("\r\n\r\n");

		root.dumpDiagram(sb);

		return sb.toString();
	}

	@Override
	public String dumpDiagram() {

		StringBuilder sb = new StringBuilder();
		root.dumpDiagram(sb);

		return sb.toString();
	}

	/**
	 * Each variable's commands and then its name are fed in address order, followed by the nodes
	 * in registration order. The value is cast to int and printed as uppercase hex without leading
	 * zeros, so 0x00001234 gives "1234" and 0xABCDEF12 gives "ABCDEF12".
	 */
	private void generateCRC() {
		CRC32 crc = new CRC32();
		for (VariableImpl v : variable_addresses) {
			v.updateCRC(crc);
			String s = v.getName();
			for (int j = 0; j < s.length(); j++) {
				crc.update(s.charAt(j));
			}
		}
		for (NodeImpl n : nodes.values()) {
			n.updateCRC(crc);
		}

		this.crc = Integer.toHexString((int) crc.getValue()).toUpperCase(Locale.ENGLISH);

	}
	
	@Override
	public String getCrc() {
		return this.crc;
	}

	@Override
	public FlowRuntime fromJson(Map<String, Object> json) {
		return RuntimeImpl.fromJson(this, json);
	}

	@Override
	public GroupImpl getGroup(String id) {
		return groups.get(id);
	}

	@Override
	public Map<String, ? extends Group> getGroups() {
		return groups;
	}

	@Override
	public Graph getGraph() {
		return getRoot().getGraph();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FlowImpl other = (FlowImpl) obj;
		return this.getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		return this.getId().hashCode() + prime;
	}
	
	/**
	 * The flag can only be raised, never cleared.
	 */
	public void setHasAsyncNodes() {
		this.has_async_nodes = true;
	}
	
	@Override
	public boolean hasAsyncNodes() {
		return has_async_nodes;
	}
}
