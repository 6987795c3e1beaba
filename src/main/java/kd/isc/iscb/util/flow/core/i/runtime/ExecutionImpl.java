/*
 * Runs one instance of a flow element: an instruction pointer indexes the element's command list,
 * an optional recovery point remembers where to resume, parent and child links form a tree, and
 * variable values live in a shared data area. Instances are built by the public constructor, which
 * registers them with the data area and the runtime, or rebuilt by fromJson from a map written by
 * toJson. Saved maps hold command labels, not addresses, and restore turns them back with
 * seekCommand. execute runs the current command and moves the pointer by its result. Control
 * methods such as suspend, bizFailed, terminate and stop jump to a fixed label and queue the
 * execution at the front of the runtime.
 */
package kd.isc.iscb.util.flow.core.i.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.Variable;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.c.common.Pause;
import kd.isc.iscb.util.flow.core.i.model.AbstractExecutable;
import kd.isc.iscb.util.flow.core.i.model.AbstractVariableScope;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;
import kd.isc.iscb.util.flow.core.plugin.Synchronizer;

public final class ExecutionImpl extends PropertyContainerImpl implements Execution {
	private static final String RECOVERY = "recovery";
	/**
	 * Element whose command list ip and recovery index into.
	 */
	private AbstractExecutable define;
	private DataAreaImpl mem;
	private String id;
	private ExecutionImpl parent;
	private ArrayList<ExecutionImpl> children;
	/**
	 * Address (list index) of the current command, not its label; end sets it to -1, which
	 * isClosed reports as closed.
	 */
	private int ip = 0;
	/**
	 * Saved address to resume at, or -1 when none; any value of 0 or more makes isInterrupted
	 * true.
	 */
	private int recovery = -1;
	private String priorId;
	private String priorNodeId;
	private String transitId;
	/**
	 * True only while execute is inside a command, so toJson then saves the following command's
	 * label instead of the running one.
	 */
	private boolean executing = false;

	private ExecutionImpl() {
		super();
	}

	/**
	 * Order matters: define must be set before the ip and recovery labels are resolved against it,
	 * and the parent must already be restored and registered so that restoreParent can find it.
	 * Properties are restored last, so the sub-flow loader sees every other field but no
	 * properties.
	 */
	static ExecutionImpl fromJson(HashMap<String, FlowImpl> flows, Map<String, Object> data, RuntimeImpl runtime, DataAreaImpl mem) {
		AbstractExecutable define = checkDef(data, mem);
		ExecutionImpl execution = new ExecutionImpl();
		execution.define = define;
		execution.mem = mem;
		execution.id = (String) data.get("id");
		restoreParent(data, runtime, execution);
		restoreInstruction(data, execution);
		restoreRecovery(data, execution);
		restorePriorId(data, execution);
		restoreEntryTransition(data, execution);
		runtime.register(execution);
		retrieveSubFlow(flows, define, execution);
		execution.restoreProperties(data);
		return execution;
	}

	/**
	 * Stored values below 40000 are kept as they are, which covers -1 for "no recovery point";
	 * larger values are read as a label and converted to an address, e.g. "-1" gives recovery -1.
	 */
	private static void restoreRecovery(Map<String, Object> data, ExecutionImpl execution) {
		int recovery = Integer.parseInt((String) data.get(RECOVERY));
		if (recovery < 40000) {
			execution.recovery = recovery;
		} else {
			execution.recovery = execution.getDefine().seekCommand(recovery);
		}
	}

	/**
	 * seek throws if the label is missing, and the extra check throws unless the command found at
	 * that address carries exactly the stored label.
	 */
	private static void restoreInstruction(Map<String, Object> data, ExecutionImpl execution) {
		int label = Integer.parseInt((String) data.get("ip"));
		execution.seek(label);
		int ip = execution.current().getLabel();
		if (ip != label) {
			String msg = new StringBuilder("Command (").append(label).append(") doesn't match (").append(execution.current()).append(",").append(ip)
					.append(")").toString();
			throw new IscBizException(msg);
		}
	}

	/**
	 * A node with a sub-flow loader loads its sub-flow for this execution and puts it into the
	 * caller's map under its id, replacing any entry already stored under that id.
	 */
	private static void retrieveSubFlow(HashMap<String, FlowImpl> flows, AbstractVariableScope scope, ExecutionImpl execution) {
		if (scope instanceof NodeImpl) {
			NodeImpl node = (NodeImpl) scope;
			SubFlowLoader loader = node.getSubFlowLoader();
			if (loader != null) { // 通过加载器获取子流程
				FlowImpl subflow = (FlowImpl) loader.getFlow(execution);
				flows.put(subflow.getId(), subflow);
			}
		}
	}

	/**
	 * An empty string marks a root execution, matching what toJson writes when parent is null;
	 * otherwise the parent must already be registered in the runtime or an exception is thrown.
	 */
	private static void restoreParent(Map<String, Object> data, RuntimeImpl runtime, ExecutionImpl execution) {
		String parent = (String) data.get("parent");
		if (parent.length() > 0) {
			execution.parent = runtime.getExecution(parent);
			if (execution.parent == null) {
				throw new IscBizException(new StringBuilder("Parent execution (").append(parent).append(") not found!").toString());
			}
			execution.parent.addChildren(execution);
		}
	}

	private static void restoreEntryTransition(Map<String, Object> data, ExecutionImpl execution) {
		execution.transitId = (String) data.get("entryTransition");
	}

	private static void restorePriorId(Map<String, Object> data, ExecutionImpl execution) {
		execution.priorId = (String) data.get("priorId");
		execution.priorNodeId = (String) data.get("priorNodeId");
	}

	private static AbstractExecutable checkDef(Map<String, Object> data, DataAreaImpl mem) {
		FlowImpl flow = mem.getFlow();
		String defId = (String) data.get("def");
		AbstractExecutable scope = flow.getExecutable(defId);
		if (scope == null) {
			throw new IscBizException(new StringBuilder("Flow element (").append(defId).append(") not found!").toString());
		}
		return scope;
	}

	/**
	 * Stores the labels of ip and recovery, not their addresses, so a saved map can be read back
	 * against the same element's commands.
	 */
	void toJson(HashMap<String, Object> data) {
		data.put("id", id);
		data.put("def", this.define.getId());
		int label = executing ? next().getLabel() : current().getLabel();
		data.put("ip", String.valueOf(label));
		String parentId = parent == null ? "" : parent.getId();
		data.put("parent", parentId);
		saveRecovery(data);
		savePriorId(data);
		saveEntryTransition(data);
		saveProperties(data);
	}

	/**
	 * -1 is written as "-1"; any address is translated to the label of its command.
	 */
	private void saveRecovery(HashMap<String, Object> data) {
		if (recovery < 0) {
			data.put(RECOVERY, String.valueOf(recovery));
		} else {
			int label = getDefine().getCommand(recovery).getLabel();
			data.put(RECOVERY, String.valueOf(label));
		}
	}

	/**
	 * Null values are left out of the map, and restore reads a missing key back as null.
	 */
	private void saveEntryTransition(HashMap<String, Object> data) {
		if (transitId != null) {
			data.put("entryTransition", transitId);
		}
	}

	private void savePriorId(HashMap<String, Object> data) {
		if (priorId != null) {
			data.put("priorId", priorId);
		}
		if (priorNodeId != null) {
			data.put("priorNodeId", priorNodeId);
		}
	}

	/**
	 * The element and the data area must belong to the very same flow object, since the two are
	 * compared by reference. setDefine takes an id from the runtime before register is called.
	 */
	public ExecutionImpl(ExecutionImpl parent, AbstractExecutable define, DataAreaImpl mem) {
		if (define.getFlow() != mem.getFlow()) {
			throw new IscBizException("Flow definitions dismatched!");
		}
		RuntimeImpl runtime = mem.getRuntime();
		setDefine(define, runtime);
		setMemory(mem);
		setParent(parent);
		runtime.register(this);
	}

	public void setPrior(String priorId, String priorNodeId, String transitionId) {
		this.priorId = priorId;
		this.transitId = transitionId;
		this.priorNodeId = priorNodeId;
	}

	@Override
	public String getPriorNodeId() {
		return priorNodeId;
	}

	private void setDefine(AbstractExecutable scope, RuntimeImpl runtime) {
		this.define = scope;
		int count = runtime.nextId();
		this.id = generateId(scope, runtime, count);
	}

	/**
	 * An id from the element's synchronizer wins; without a synchronizer, or when it returns null,
	 * the runtime counter is used, e.g. count 7 gives "7". The counter is consumed in both cases.
	 */
	private String generateId(AbstractExecutable scope, RuntimeImpl runtime, int count) {
		String id = null;
		Synchronizer sync = scope.getSynchronizer();
		if (sync != null) {
			id = sync.newId(scope, runtime);
		}
		if (id == null) {
			id = String.valueOf(count);
		}
		return id;
	}

	private void setMemory(DataAreaImpl mem) {
		this.mem = mem;
		mem.add(this);
	}

	private void setParent(ExecutionImpl parent) {
		this.parent = parent;
		if (parent != null) {
			parent.addChildren(this);
		}
	}

	private void addChildren(ExecutionImpl child) {
		if (this.children == null) {
			this.children = new ArrayList<ExecutionImpl>();
		}
		this.children.add(child);
	}

	/**
	 * Detaches this execution from the data area, the runtime and its parent, and assumes a parent
	 * exists. When this was the last child, the parent is pushed onto the runtime queue (at the
	 * back, unlike the control methods) so it can continue.
	 */
	public void end() {
		this.mem.remove(this);
		RuntimeImpl runtime = this.mem.getRuntime();
		runtime.unregister(this);
		ArrayList<ExecutionImpl> list = parent.children;
		list.remove(this);
		if (list.size() == 0) {
			runtime.push(parent);
		}
		ip = -1;
	}

	@Override
	public String getTransitionId() {
		return this.transitId;
	}

	@Override
	public String getPriorId() {
		return this.priorId;
	}

	@Override
	public int getIp() {
		return this.ip;
	}

	/**
	 * Closed when ended (ip below 0), or when the address that counts is 19000000 or more:
	 * recovery when one exists, otherwise ip. E.g. ip 40 with recovery -1 is open; with recovery
	 * 19000000 it is closed whatever ip is.
	 */
	@Override
	public boolean isClosed() {
		if (ip < 0) {
			return true;
		}
		if (recovery < 0) {
			if (ip >= 19000000) {
				return true;
			}
			return false;
		} else if (recovery >= 19000000) {
			return true;
		}
		return false;
	}

	/**
	 * Converts a label to an address; a negative result means the label is missing, and ip then
	 * stays unchanged because of the exception.
	 */
	public void seek(int label) {
		int address = getDefine().seekCommand(label);
		if (address < 0) {
			throw new IscBizException(new StringBuilder("Can't find command ").append(label).append(" in ").append("from ").append(define).append("!")
					.toString());
		}
		ip = address;
	}

	/**
	 * Unlike end, this leaves the data area entry and ip as they are and never queues the parent.
	 */
	public void dispose() {
		if (parent != null) {
			parent.children.remove(this);
		}
		getRuntime().unregister(this);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public AbstractExecutable getDefine() {
		return define;
	}

	@Override
	public RuntimeImpl getRuntime() {
		return mem.getRuntime();
	}

	@Override
	public ExecutionImpl getParent() {
		return parent;
	}

	@Override
	public List<ExecutionImpl> getChildren() {
		if (children == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(children);
		}
	}

	public int getChildrenCount() {
		return children == null ? 0 : children.size();
	}

	/**
	 * Lookup order: a variable declared by the element (its value read from the data area), then
	 * the four reserved names, then a persistent property. A declared variable with a reserved
	 * name hides the reserved value.
	 */
	@Override
	public Object get(String name) {
		VariableImpl variable = define.findVariable(name);
		if (variable != null) {
			return mem.getAt(variable);
		}
		if ("#EXECUTION".equals(name)) {
			return getId();
		} else if ("#DEFINE".equals(name)) {
			return getDefine();
		} else if ("#RUNTIME".equals(name)) {
			return getRuntime();
		} else if ("$error".equals(name)) {
			return getRuntime().getError();
		}
		return getProperty(name);
	}

	/**
	 * Mirrors get, so the reserved names are reported as present even when their value is null.
	 */
	@Override
	public boolean contains(String name) {
		VariableImpl variable = this.define.findVariable(name);
		if (variable != null) {
			return true;
		}

		if ("#EXECUTION".equals(name)) {
			return true;
		} else if ("#DEFINE".equals(name)) {
			return true;
		} else if ("#RUNTIME".equals(name)) {
			return true;
		} else if ("$error".equals(name)) {
			return true;
		}

		return hasProperty(name);
	}

	@Override
	public Variable find(String name) {
		return define.findVariable(name);
	}

	@Override
	public Object get(Variable variable) {
		return mem.getAt((VariableImpl) variable);
	}

	/**
	 * Only declared variables can be written; an unknown name returns false and no property is
	 * created.
	 */
	@Override
	public boolean set(String name, Object value) {
		VariableImpl variable = define.findVariable(name);
		if (variable == null) {
			return false;
		}
		mem.setAt(variable, value);
		return true;
	}

	@Override
	public void set(Variable variable, Object value) {
		mem.setAt((VariableImpl) variable, value);
	}

	@Override
	public DataAreaImpl getMemory() {
		return mem;
	}

	@Override
	public String toString() {
		return new StringBuilder(getDefine().toString()).append("(").append(id).append(")@").append(mem.getId()).toString();
	}

	/**
	 * Keeps an existing recovery point, otherwise saves the current address, then jumps and queues
	 * at the front. E.g. ip 12 with recovery -1 ends with recovery 12.
	 */
	public void bizFailed() {
		saveRecovery();
		seek(26000000);
		getRuntime().pushAtFirst(this);
	}

	/**
	 * Allowed only before the label 7000000 check fails. The cause is stored transiently, so
	 * toJson never writes it. Because seek runs first, bizFailed saves the address of label
	 * 5000000 as the recovery point when none existed.
	 */
	@Override
	public void appFailed(Throwable cause) {
		if (isBeforePartiallyCompleted()) {
			this.setTransientProperty("EXTERNAL_ERROR", cause);
			this.seek(5000000); // 直接结束应用状态
			this.bizFailed();
		} else {
			throw new UnsupportedOperationException(String.format(ResManager.loadKDString("当前指令“%s”不支持。", "ExecutionImpl_12", "isc-iscb-util"), ip));
		}
	}

	/**
	 * The recovery point is saved before the jump so that restorRecovery can return to the
	 * interrupted command.
	 */
	@Override
	public void suspend() {
		// 当前任务已被中断时不再沿当前任务保存断点并执行暂停
		if (!isInterrupted()) {
			saveRecovery();
			seek(27000002); // 任务挂起
			getRuntime().pushAtFirst(this);
		}
	}

	/**
	 * Unlike suspend and bizFailed, no recovery point is saved before the jump.
	 */
	public void leapOver() {
		seek(34000000);
		RuntimeImpl runtime = getRuntime();
		runtime.pushAtFirst(this);
	}

	/**
	 * The check walks the whole subtree first, so a compensation node anywhere below throws before
	 * ip changes.
	 */
	@Override
	public void terminate() {
		terminationCheck(this);
		seek(34000001);
		RuntimeImpl runtime = getRuntime();
		runtime.pushAtFirst(this);
	}

	private static void terminationCheck(ExecutionImpl execution) {
		innerTerminationCheck(execution);
		for (ExecutionImpl child : execution.getChildren()) {
			terminationCheck(child);
		}
	}

	private static void innerTerminationCheck(ExecutionImpl execution) {
		AbstractExecutable def = execution.getDefine();
		if (def instanceof NodeImpl) {
			NodeImpl node = (NodeImpl) def;
			if (node.isCompensation()) {
				throw new UnsupportedOperationException(String.format(ResManager.loadKDString("“%s”是补偿节点，不允许中止。", "ExecutionImpl_13", "isc-iscb-util"),
						def.getTitle()));
			}
		}
	}

	private void saveRecovery() {
		if (recovery < 0) {
			recovery = ip;
		}
	}

	/**
	 * popRecovery throws when there is no recovery point, and clears it otherwise.
	 */
	public void restorRecovery() {
		ip = popRecovery();
		getRuntime().pushAtFirst(this);
	}

	/**
	 * Steps past a Pause only when the execution has not ended and has no recovery point, queuing
	 * it at the front; returns whether it stepped.
	 */
	public boolean signal() {
		if (ip >= 0) {
			if (recovery < 0) {
				if (current() instanceof Pause) {
					++ip;
					getRuntime().pushAtFirst(this);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the current command even when a recovery point exists, unlike isStarted, isAppStarted
	 * and isAppComplete.
	 */
	@Override
	public boolean isBeforePartiallyCompleted() {
		if (current().getLabel() <= 7000000) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isStarted() {
		Command command = getBizCommand();
		if (command.getLabel() > 2000000) {
			return true;
		}
		return false;
	}

	// 有断点时取断点处的指令，否则取当前指令
	private Command getBizCommand() {
		Command command;
		if (recovery < 0) {
			command = current();
		} else {
			command = define.getCommand(recovery);
		}
		return command;
	}

	public boolean isAppComplete() {
		Command command = getBizCommand();
		if (command.getLabel() >= 19000000) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAppStarted() {
		Command command = getBizCommand();
		if (command.getLabel() > 5000000) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only while interrupted and halted at a Pause; it keeps the recovery point and queues at
	 * the back, unlike signal.
	 */
	@Override
	public void resume() {
		if (isInterrupted()) {
			if (current() instanceof Pause) {
				++ip;
				getRuntime().push(this);
			}
		}
	}

	@Override
	public boolean isInterrupted() {
		if (recovery >= 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isHalted() {
		return current() instanceof Pause;
	}

	@Override
	public void reset(String name) {
		VariableImpl variable = getDefine().retrieveVariable(name);
		mem.reset(variable);
	}

	@Override
	public void clear(String name) {
		VariableImpl variable = getDefine().retrieveVariable(name);
		mem.clear(variable);
	}

	@Override
	public void clear(Variable variable) {
		mem.clear((VariableImpl) variable);
	}

	@Override
	public void reset(Variable variable) {
		mem.reset((VariableImpl) variable);
	}

	/**
	 * Throws when there is no recovery point to clear.
	 */
	public void clearRecovery() {
		checkRecovery();
		this.recovery = -1;
	}

	private void checkRecovery() {
		if (recovery < 0) {
			throw new IscBizException(new StringBuilder("Recovery point doesn't exist in '").append(this).append("'.").toString());
		}
	}

	public int popRecovery() {
		checkRecovery();
		int ip = recovery;
		this.recovery = -1;
		return ip;
	}

	@Override
	public Command current() {
		return define.getCommand(ip);
	}

	public Command next() {
		return define.getCommand(ip + 1);
	}

	/**
	 * ip is captured before the command runs; executing is reset in finally even when the command
	 * throws.
	 */
	boolean execute() {
		int ip = this.ip;
		Command command = define.getCommand(ip);
		executing = true;
		boolean flag = true;
		try {
			int next = command.invoke(this);
			flag = postHandle(ip, next);
		} finally {
			executing = false;
		}
		return flag;
	}

	/**
	 * If the command moved ip itself (through seek, suspend and the like), its result is ignored
	 * and false is returned. Otherwise 0 stops, 1 steps to the next address, and any other value
	 * is taken as a label to seek.
	 */
	private boolean postHandle(int ip, int next) {
		if (ip != this.ip) {
			return false;
		}
		switch (next) {
			case 0:
				return false;
			case 1:
				++this.ip;
				return true;
			default:
				seek(next);
				return true;
		}
	}

	/**
	 * Refused once the command at ip, or at the recovery point if any, has a label above 5000000;
	 * the recovery point is dropped so the jump is final.
	 */
	@Override
	public void ignoreBiz() {
		if (isAppStarted()) {
			throw new IscBizException(String.format(ResManager.loadKDString("'%s' 的业务已经执行，不能忽略。", "ExecutionImpl_14", "isc-iscb-util"), this));
		}
		this.recovery = -1;
		seek(15000000);
		getRuntime().pushAtFirst(this);
	}

	@Override
	public void completeBiz() {
		if (isAppStarted()) {
			throw new IscBizException(String.format(ResManager.loadKDString("'%s' 的业务已经执行，不能再次设置业务为已完成。", "ExecutionImpl_15", "isc-iscb-util"), this));
		}
		this.recovery = -1;
		seek(5000001);
		getRuntime().pushAtFirst(this);
	}

	@Override
	public void stop() {
		// Refused once the command at ip, or at the recovery point if any, has a label of 19000000
		// or more; the recovery point is discarded before the jump.
		if (isAppComplete()) {
			throw new IscBizException(String.format(ResManager.loadKDString("'%s' 的业务已经完成，不能停止当前节点的执行。",
					"ExecutionImpl_16", "isc-iscb-util"), this));
		}
		this.recovery = -1;
		seek(21000000);
		getRuntime().pushAtFirst(this);
	}
}
