/*
 * Holds one running instance of a flow: its lifecycle state, a registry of executions keyed by id,
 * a queue of executions waiting to be dispatched, the root data area and a stack of errors. The
 * public entry points (execute, signal, inject, terminate, suspend, failed, resume) check the
 * state, change the root or a target execution, then switch to Running through setRunning and hand
 * the whole runtime to ControllerImpl.execute, which pops queued executions. toJson and fromJson
 * save and rebuild an instance. On rebuild, the last execution and the queue are resolved by id
 * against the registry, so any id not registered by then is dropped.
 */
package kd.isc.iscb.util.flow.core.i.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.EnactmentService;
import kd.isc.iscb.util.flow.core.Execution;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.FlowTrace;
import kd.isc.iscb.util.flow.core.Logger;
import kd.isc.iscb.util.flow.core.Node;
import kd.isc.iscb.util.flow.core.Profile;
import kd.isc.iscb.util.flow.core.i.c.common.Pause;
import kd.isc.iscb.util.flow.core.i.c.composite.StartSubNodes;
import kd.isc.iscb.util.flow.core.i.model.AbstractExecutable;
import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.QueueMode;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;
import kd.isc.iscb.util.flow.core.plugin.Callback;
import kd.isc.iscb.util.misc.mem.MemoryControl;
import kd.isc.iscb.util.misc.mem.RuntimeContext;

public class RuntimeImpl extends PropertyContainerImpl implements FlowRuntime, RuntimeContext {

	private static final String LAST_EXECUTION = "last-execution"; 
	/**
	 * Used as a suffix of a property key: a scope with id "n1" keeps its breakpoints under
	 * "n1_BREAK_POINTS".
	 */
	private static final String BREAK_POINTS = "BREAK_POINTS";
	private String id;
	private FlowImpl flow;
	/**
	 * nextId hands out ids from this counter; it is saved as a decimal string.
	 */
	private int counter = 0;
	private volatile State state = State.Created;
	/**
	 * All executions by id; register rejects an id that is already present.
	 */
	private HashMap<String, ExecutionImpl> executions = new HashMap<>();
	/**
	 * The head is the next execution that pop hands to the controller.
	 */
	private LinkedList<ExecutionImpl> executionQueue = new LinkedList<>();
	private DataAreaImpl rootMemory;

	/**
	 * Set only by register, when it receives an execution without a parent; a second such
	 * execution is rejected.
	 */
	private ExecutionImpl rootExecution;
	/**
	 * Set by pop and by fromJson; setStopped and saveExecutionQueue put it back at the head of the
	 * queue while the flow is running.
	 */
	private ExecutionImpl lastExecution;
	private Profile profile = Profile.NONE;
	private FlowTrace trace = Profile.NONE.getTrace(this);
	
    /**
     * Used as a stack, with the most recent error at the head.
     */
    private transient LinkedList<Throwable> errors = new LinkedList<Throwable>();

	private Logger.Level loggerLevel = Logger.Level.WARN;
	
	/**
	 * null means not yet resolved; after the first call of isMemoryControlEnabled the value is
	 * cached for the life of the object.
	 */
	private transient Boolean memoryControlEnabled = null;
	
	@Override
	public boolean isMemoryControlEnabled() {
		// A "__MEMORY_CTRL_ENABLED" value found through get, which falls through to the root
		// execution, takes priority over the global MemoryControl setting.
		if(memoryControlEnabled == null) {
			Object v = this.get("__MEMORY_CTRL_ENABLED");
			if(v != null) {
				memoryControlEnabled = D.x(v);
			} else {
				memoryControlEnabled = MemoryControl.REF.get().isEnabled();
			}
		}
		return memoryControlEnabled;
	}

	/**
	 * Used only by fromJson, which fills the fields directly instead of building a new root
	 * execution.
	 */
	private RuntimeImpl() {

	}

	public static RuntimeImpl fromJson(FlowImpl flow, Map<String, Object> root) {
		HashMap<String, FlowImpl> flows = new HashMap<>();
		flows.put(flow.getId(), flow);

		RuntimeImpl runtime = new RuntimeImpl();
		runtime.flow = flow;
		// State.valueOf throws if the saved state is missing or names no constant.
		runtime.state = State.valueOf((String) root.get("state"));
		runtime.id = (String) root.get("id");
		// A counter that is missing or not a decimal string makes parseInt throw, so the restore
		// stops here.
		runtime.counter = Integer.parseInt((String) root.get("counter"));
		runtime.profile = Profile.valueOf((String) root.get("profile"));
		runtime.restoreProperties(root);
		restoreRootDataArea(flows, runtime, root);
		restoreLastExecution(runtime, root);
		restoreExecutionQueue(runtime, root);
		return runtime;
	}

	/**
	 * Ids that are not found in the registry are skipped, so the rebuilt queue can be shorter than
	 * the saved list.
	 */
	private static void restoreExecutionQueue(RuntimeImpl runtime, Map<String, Object> root) {
		@SuppressWarnings("unchecked")
		List<String> ids = (List<String>) root.get("execution-queue");
		if (ids != null) {
			for (String id : ids) {
				ExecutionImpl e = runtime.getExecution(id);
				if (e != null) {
					runtime.executionQueue.add(e);
				}
			}
		}
	}

	private static void restoreLastExecution(RuntimeImpl runtime, Map<String, Object> root) {
		String id = (String) root.get(LAST_EXECUTION);
		// A missing key gives a null id, and HashMap.get(null) then leaves lastExecution null.
		runtime.lastExecution = runtime.getExecution(id);
	}

	private static void restoreRootDataArea(HashMap<String, FlowImpl> flows, RuntimeImpl runtime,
			Map<String, Object> root) {
		Map<String, Object> mem = (Map<String, Object>) root.get("memory");
		runtime.rootMemory = DataAreaImpl.fromJson(flows, runtime, mem, null);
	}

	public Map<String, Object> toJson() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("id", id);
		// 运行中的流程按Waiting保存，其最后的执行会重新放入执行队列
		State state = isRunning() ? State.Waiting : this.state;
		data.put("state", state.name());
		data.put("counter", String.valueOf(counter));
		data.put("profile", profile.name());
		saveDataAreas(data);
		saveProperties(data);
		saveLastExecution(data);
		saveExecutionQueue(data);
		return data;
	}

	private void saveDataAreas(HashMap<String, Object> data) {
		HashMap<String, Object> mem = new HashMap<>();
		data.put("memory", mem);
		rootMemory.toJson(mem);
	}

	private void saveLastExecution(HashMap<String, Object> data) {
		if (lastExecution != null) {
			data.put(LAST_EXECUTION, lastExecution.getId());
		}
	}

	/**
	 * While running, the last popped execution goes first, so a restore dispatches it next.
	 * Example: last = e3 and queue [e5, e6] are saved as [e3, e5, e6].
	 */
	private void saveExecutionQueue(HashMap<String, Object> data) {
		List<String> list = new ArrayList<>(executionQueue.size());
		if (isRunning()) {
			list.add(getLastExecution().getId());
		}
		for (ExecutionImpl e : executionQueue) {
			list.add(e.getId());
		}
		data.put("execution-queue", list);
	}

	public RuntimeImpl(FlowImpl flow, String id) {
		this.flow = flow;
		this.id = id;

		rootMemory = new DataAreaImpl(this);

		// 根执行，只有在流程启动时才放入执行队列
		new ExecutionImpl(null, flow.getRoot(), rootMemory);
	}

	/**
	 * The number of arguments must equal the number of input variables, otherwise the method
	 * throws before anything is written. Each variable is cleared before it is set. A
	 * NumberFormatException raised while converting a value is rethrown as a business error.
	 */
	public void assignInput(Object[] input) {
		List<VariableImpl> variables = flow.getInputVariables();
		if( variables.size() != input.length) {
			throw new IscBizException(ResManager.loadKDString("参数个数不匹配!", "RuntimeImpl_0", "isc-iscb-util"));
		}
		try {
			for (int i = 0; i < input.length; i++) {
				VariableImpl v = variables.get(i);
				rootMemory.clear(v);
				rootMemory.innerSetAt(v, input[i]);
			}
		} catch(NumberFormatException e) {
			throw new IscBizException(ResManager.loadKDString("参数类型不匹配。", "RuntimeImpl_1", "isc-iscb-util"), e);
		}
	}

	/**
	 * Unless stoppedOnly is true, a running flow puts its last execution back at the head so that
	 * the next run continues it.
	 */
	void setStopped(boolean stoppedOnly) {
		if (!stoppedOnly) {
			if (isRunning()) {
				if (lastExecution != null) {
					executionQueue.addFirst(lastExecution);
				}
			}
		}

		if (isRunning()) {
			// The state becomes Suspended only when the root currently sits on the after-suspended
			// pause command; any other stop leaves the flow Waiting.
			if (rootExecution.current().getLabel() == Pause.CMD_AFTER_SUSPENDED.getLabel()) {
				this.state = State.Suspended;
			} else {
				this.state = State.Waiting;
			}
		}
	}

	/**
	 * 将执行放入队列。
	 * @param e 需要执行的执行对象。
	 */
	public void push(ExecutionImpl e) {
		if (e == null) {
			throw new NullPointerException();
		}

		// A queued execution is never added twice; contains is a linear scan of the queue.
		if (executionQueue.contains(e)) {
			return;
		}
		
		// The definition's queue mode decides the position. Example: with queue [a], a FIRST node
		// b gives [b, a] and a LAST node b gives [a, b].
		switch (e.getDefine().getQueueMode()) {
		case FIRST:
			executionQueue.addFirst(e);
			break;
		case LAST:
			executionQueue.addLast(e);
			break;
		default:
			throw new IscBizException("Impossible error!");
		}
	}

	
	/**
	 * Returns true if execution queue is empty, else false.
	 * @return true if execution queue is empty, else false.
	 */
	public boolean executionQueueIsEmpty() {
		return executionQueue.isEmpty();
	}

	/**
	 * Unlike push, there is no duplicate check and the queue mode is ignored; the execution always
	 * goes to the head.
	 */
	public void pushAtFirst(ExecutionImpl e) {
		if (e == null) {
			throw new NullPointerException();
		}
		executionQueue.addFirst(e);
	}

	public ExecutionImpl getRootExecution() {
		return rootExecution;
	}

	/**
	 * 取出队列中的第一个执行并返回
	 */
	ExecutionImpl pop() {		
		ExecutionImpl e = null;
		if (executionQueue.size() > 0) {
			e = lastExecution = executionQueue.removeFirst();
		}
		return e;
	}
	
	/**
	 * 返回队列中的第一个执行，但不出队列
	 */
	public ExecutionImpl getNext() {		
		if (executionQueue.size() > 0) {
			return executionQueue.getFirst();
		}
		
		return rootExecution;
	}

	public ExecutionImpl getLastExecution() {
		return lastExecution;
	}

	/**
	 * Returns the value before incrementing, so the first call on a new runtime returns 0.
	 */
	public int nextId() {
		return counter++;
	}
	
	@Override
	public void setProfile(Profile profile) {
		this.profile = profile;
		trace = profile.getTrace(this);
	}
	
	@Override
	public void setFlowTrace(FlowTrace trace) {
		this.trace = trace;
	}
	
	@Override
	public FlowTrace getFlowTrace() {
		return trace;
	}
	
	public Profile getProfile() {
		return profile;
	}

	void register(ExecutionImpl e) {
		// The root check runs before the duplicate check and before the map is changed.
		checkAndSetRootExecution(e);
		if (executions.containsKey(e.getId())) {
			throw new IscBizException("Identifier (" + e.getId() + ") already exists!");
		}
		executions.put(e.getId(), e);
	}

	private void checkAndSetRootExecution(ExecutionImpl e) {
		if (e.getParent() == null) {
			if (rootExecution != null) {
				throw new IscBizException("Root execution already exists!");
			}
			rootExecution = e;
		}
	}

	void unregister(ExecutionImpl e) {
		executions.remove(e.getId());
	}

	public ExecutionImpl getExecution(String id) {
		return executions.get(id);
	}

	@Override
	public List<Execution> findExecution(Node node) {
		List<Execution> list = new ArrayList<>();
		for(Execution e : executions.values()) {
			if(e.getDefine().equals(node)) {
				list.add(e);
			}
		}
		return list;
	}
	
	/**
	 * Throws for unknown ids and for executions whose definition is not a NodeImpl.
	 */
	public ExecutionImpl getNodeExecution(String id) {
		ExecutionImpl e = executions.get(id);
		if (e == null) {
			throw new IscBizException("Execution {" + id + "} doesn't exist!");
		} else {
			Object def = e.getDefine();
			if (def instanceof NodeImpl) {
				return e;
			} else {
				throw new IscBizException("{" + e + "} isn't node instance!");
			}
		}
	}
	
	public List<ExecutionImpl> getExecutions(String defId) {
		List<ExecutionImpl> list = new ArrayList<>();
		for(ExecutionImpl e: executions.values()) {
			if(e.getDefine().getId().equals(defId)) {
				list.add(e);
			}
		}
		return list;
	}

	public int getExecutionCount() {
		return executions.size();
	}

	public String getId() {
		return id;
	}

	public FlowImpl getFlow() {
		return flow;
	}

	public boolean isClosed() {
		if (state == State.Closed) {
			return true;
		}
		return false;
	}

	public void setClosed() {
		this.state = State.Closed;
	}

	/**
	 * 流程是否已启动。
	 * @return 流程是否已启动返回true, 否则false。
	 */
	public boolean isStarted() {
		if (state != State.Created) {
			return true;
		}
		return false;
	}

	/**
	 * 流程是否正在运行中。
	 * @return 流程正在运行中返回true， 否则false。
	 */
	public boolean isRunning() {
		if (state == State.Running) {
			return true;
		}
		return false;
	}

	/**
	 * 开启并执行流程实例。
	 * @param args 流程输入参数
	 * @throws IscBizException isRunning()返回true（流程尚未结束）时抛出异常
	 */
	public void execute(Object... args) {
		checkInterrupted();
		checkRunning();
		
		prepare4execute(args);
		ControllerImpl.execute(this);
	}

	/**
	 * 准备流程输入参数，并将流程根节点压入队列以便执行。<p/>
	 * @param args 流程输入参数。
	 */
	public void prepare(Object[] args) {
		assignInput(args);
		push(rootExecution);
	}

	private void prepare4execute(Object[] args) {
		setStarted();
		assignInput(args);
		push(rootExecution);
	}


	private void checkRunning() {
		if (isRunning()) {
			throw new IscBizException(ResManager.loadKDString("流程当前正在执行中，禁止调用本方法。", "RuntimeImpl_2", "isc-iscb-util"));
		}
	}

	private void checkInterrupted() {
		if (isInterrupted()) {
			throw new IscBizException(ResManager.loadKDString("流程上次执行被中止，禁止调用本方法。", "RuntimeImpl_3", "isc-iscb-util"));
		}
	}

	private void setStarted() {
		if (isStarted()) {
			throw new IscBizException(ResManager.loadKDString("已启动。", "RuntimeImpl_4", "isc-iscb-util"));
		}
		state = State.Running;
	}

	/**
	 * Returns true only on a transition into Running. Callers use it so that a call arriving while
	 * the state is already Running does not start a second ControllerImpl.execute.
	 */
	boolean setRunning() {
		if (isRunning()) {
			return false;
		}
		state = State.Running;
		return true;
	}

	/**
	 * 触发指定等待中的执行，并执行流程实例。
	 * @param executionId 等待中的执行的ID。
	 */
	public void signal(String executionId) {
		ExecutionImpl e = checkState(executionId);
		signalBeforePartiallyCompleted(e);
		e.signal();

		if (setRunning()) {
			ControllerImpl.execute(this);
		}
	}

	/**
	 * 准备执行对象（分支流程）。
	 * @param executionId 等待中的分支执行的ID。
	 * @param params 向分支节点的参数传递。
	 */
	public boolean prepare(String executionId, Object params) {
		ExecutionImpl e = checkState(executionId);
		boolean isContinue = handleInjection(e, params);
		signalBeforePartiallyCompleted(e);
		return isContinue;
	}

	/**
	 * 准备并触发指定等待中的执行。
	 * @param executionId 等待中的执行的ID。
	 */
	public boolean inject(String executionId, Object params) {
		boolean isContinue;
		// The execution is looked up again after prepare, which may already have run the
		// controller; checkState then throws if that run closed the flow.
		if (isContinue = prepare(executionId, params)) {
			ExecutionImpl e = checkState(executionId);
			e.signal();
			if (setRunning()) {
				ControllerImpl.execute(this);
			}
		}
		return isContinue;
	}

	private void signalBeforePartiallyCompleted(ExecutionImpl e) {
		if (e.isBeforePartiallyCompleted()) {
			e.signal();
			if (setRunning()) {
				ControllerImpl.execute(this);
			}
		}
	}

	/**
	 * 统一检查触发执行时的状态。
	 * @param executionId 等待中的执行的ID。
	 */
	private ExecutionImpl checkState(String executionId) {
		if (isClosed()) {
			throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止唤醒！", "RuntimeImpl_5", "isc-iscb-util"));
		}
		ExecutionImpl e = getExecution(executionId);
		if (e == null) {
			throw new IscBizException(String.format(ResManager.loadKDString("执行对象{%s}不存在！", "RuntimeImpl_11", "isc-iscb-util"), executionId));
		}
		return e;
	}

	/**
	 * 根据系统统一的约定，根据不同的定义类型做默认处理。
	 */
	private boolean handleInjection(ExecutionImpl e, Object params) {
		AbstractExecutable def = e.getDefine();
		if (def instanceof NodeImpl) {
			Callback callback = ((NodeImpl) def).getCallback();
			if (callback != null) {
				return callback.inject(e, params);
			}
		}

		return true;
	}

	/**
	 * 终止流程剩余未执行的节点。
	 */
	public void terminate() {
		if (isClosed()) {
			throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止终止！", "RuntimeImpl_8", "isc-iscb-util"));
		}
		rootExecution.terminate();
		if (setRunning()) {
			ControllerImpl.execute(this);
			if (isClosed()) {
				state = State.Terminated;
			}
		}
	}

	/**
	 * 流程是否已终止。
	 * @return 流程已终止返回true, 否则false。
	 */
	public boolean isTerminated() {
		if (state == State.Terminated) {
			return true;
		}
		return false;
	}
	
	public boolean isSuspended() {
		if (state == State.Suspended) {
			return true;
		}
		return false;
	}
	
	public boolean queueIsEmpty() {
		return executionQueue.isEmpty();
	}

	public State getState() {
		return state;
	}
	
	public void suspend() {
		if (isClosed()) {
			throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止挂起！", "RuntimeImpl_9", "isc-iscb-util"));
		}
		
		if (isSuspended()) {
			throw new IscBizException(ResManager.loadKDString("流程已挂起！", "RuntimeImpl_10", "isc-iscb-util"));
		}
		
		rootExecution.suspend();
		if (setRunning()) {
			ControllerImpl.execute(this);
		}
	}
	
	/**
	 * Uses the same guards and messages as suspend, but marks the root as failed for business
	 * reasons.
	 */
	public void failed() { //业务异常处理
		if (isClosed()) {
			throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止挂起！", "RuntimeImpl_9", "isc-iscb-util"));
		}
		
		if (isSuspended()) {
			throw new IscBizException(ResManager.loadKDString("流程已挂起！", "RuntimeImpl_10", "isc-iscb-util"));
		}
		
		rootExecution.bizFailed();
		if (setRunning()) {
			ControllerImpl.execute(this);
		}
	}

	public void resume() {
		if (isClosed()) {
			throw new IscBizException(ResManager.loadKDString("流程已关闭，禁止唤醒！", "RuntimeImpl_5", "isc-iscb-util"));
		}
		
		// A paused root is resumed directly. Otherwise the whole tree is queued again, children
		// first: a root r with children a (child a1) and b pushes a1, a, b, r, each placed by its
		// queue mode and deduplicated by push.
		if (rootExecution.current() instanceof Pause) { 
			rootExecution.resume();
		} else {
			pushAll(this, rootExecution);
		}
		
		if (setRunning()) {
			ControllerImpl.execute(this);
		}
	}

	private static void pushAll(RuntimeImpl runtime, ExecutionImpl e) {
		for (ExecutionImpl c : e.getChildren()) {
			pushAll(runtime, c);
		}

		runtime.push(e);
	}

	/**
	 * Returns null until the flow is Closed; the values follow the order of the output variables.
	 */
	public List<?> getOutput() {
		if(!isClosed()) {
			return null;
		}
		
		List<VariableImpl> variables = flow.getOutputVariables();
		List<Object> output = new ArrayList<>(variables.size());
		for (int i = 0; i < variables.size(); i++) {
			output.add(rootMemory.getAt(variables.get(i)));
		}

		return output ;
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * 判断流程是否设置了代码调试断点。
	 * @param scope 作用域。
	 * @param index 条件索引，一个表达式可能有多个条件。
	 * @return 存在调试点返回true, 否则false。
	 */
	public boolean existsInterrupt(AbstractExecutable scope, int index) {
		// The set holds condition indices as strings, so index 2 matches "2".
		Set<String> breakPoints = (HashSet<String>) getProperty(scope.getId() + "_" + BREAK_POINTS);
		if (breakPoints != null) {
			return breakPoints.contains(String.valueOf(index));
		}

		return false;
	}

	/**
	 * 流程中断（调试时设置断点，需要中断流程）。
	 * @return 中断返回true, 否则false.
	 */
	public boolean isInterrupted() {
		if (executionQueue.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	void resetError() {
		errors.clear();
	}
	
    /**
     * LinkedList.removeFirst throws NoSuchElementException when no error is stored.
     */
    public void popError() {
    	errors.removeFirst();
    }
    
    public void pushError(Throwable error) {
		if(error != null) {
			errors.addFirst(error);
		}
		else {
			throw new NullPointerException("error is null.");
		}
    }
    
    /**
     * Returns the most recently pushed error, or null when there is none.
     */
    public Throwable getError() {
    	return errors.isEmpty() ? null : errors.getFirst();
    }
    
	/**
	 * Builds a new service wrapper on each call.
	 */
	public EnactmentService getService() {
		return new EnactmentServiceImpl(this);
	}
	
	@Override
	public boolean contains(String property) {
		if("#EXECUTION".equals(property)) {
			return true;
		} 
		
		if("#DEFINE".equals(property)) {
			return true;
		} 
		
		if("#ID".equals(property)) {
			return true;
		} 
		
		if("$error".equals(property)) {
			return true;
		}
		
		return getRootExecution().contains(property);
	}

	@Override
	public Object get(String property) {
		if("#EXECUTION".equals(property)) {
			// Gives the id of the execution popped last, not of the head of the queue.
			return getLastExecution().getId();
		} 
		
		if("#DEFINE".equals(property)) {
			return getFlow();
		} 
		
		if("#ID".equals(property)) {
			return getId();
		} 
		
		if("$error".equals(property)) {
			return getError();
		} 

		return getRootExecution().get(property);
	}

	@Override
	public boolean set(String var, Object value) {
		return getRootExecution().set(var, value);
	}

	@Override
	public void setLoggerLevel(Logger.Level level) {
		if(level != null) {
			this.loggerLevel = level;
		} else{
			throw new NullPointerException("Level is null.");
		}
	}

	@Override
	public Logger.Level getLoggerLevel() {
		return loggerLevel;
	}
	
	@Override
	public void setStartup(String... startup) {
		StartSubNodes.setStartupChildren(rootExecution, startup);
	}

	public DataAreaImpl getRootMemory() {
		return rootMemory;
	}
}
