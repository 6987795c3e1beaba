/*
 * Models one node of a flow definition tree and compiles it into its micro program. The root node
 * has id "$" and is built from a flow. Every other node registers itself with its parent, which
 * makes that parent composite. Before compile() the node gathers transitions, group memberships
 * tagged with a depth, patterns keyed by mutex and plugins. compile() then derives start and end
 * flags and pushes group memberships down to children. It also inserts lifecycle commands, applies
 * patterns, compiles children recursively, checks each composite has start and end children, and
 * freezes its collections.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Node;
import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.adapter.Begin;
import kd.isc.iscb.util.flow.core.i.adapter.Complete;
import kd.isc.iscb.util.flow.core.i.adapter.Fail;
import kd.isc.iscb.util.flow.core.i.adapter.LeapOver;
import kd.isc.iscb.util.flow.core.i.adapter.Ready;
import kd.isc.iscb.util.flow.core.i.adapter.Resume;
import kd.isc.iscb.util.flow.core.i.adapter.Started;
import kd.isc.iscb.util.flow.core.i.adapter.Suspend;
import kd.isc.iscb.util.flow.core.i.adapter.Terminate;
import kd.isc.iscb.util.flow.core.i.arithmetic.Graph;
import kd.isc.iscb.util.flow.core.i.c.common.End;
import kd.isc.iscb.util.flow.core.i.c.common.GotoDisposing;
import kd.isc.iscb.util.flow.core.i.c.common.Pause;
import kd.isc.iscb.util.flow.core.i.c.common.RestoreRecovery;
import kd.isc.iscb.util.flow.core.i.c.common.ResumeChildren;
import kd.isc.iscb.util.flow.core.i.c.common.SuspendChildren;
import kd.isc.iscb.util.flow.core.i.c.common.TerminateChildren;
import kd.isc.iscb.util.flow.core.i.c.common.ThrowError;
import kd.isc.iscb.util.flow.core.i.c.composite.StartSubNodes;
import kd.isc.iscb.util.flow.core.i.c.composite.SubFlowIsPartiallyDone;
import kd.isc.iscb.util.flow.core.i.c.composite.WaitingForChildren;
import kd.isc.iscb.util.flow.core.i.c.trans.CheckCompensation;
import kd.isc.iscb.util.flow.core.i.c.trans.ErrorHandle;
import kd.isc.iscb.util.flow.core.i.c.trans.RegisterCompensation;
import kd.isc.iscb.util.flow.core.i.c.trans.Sequence;
import kd.isc.iscb.util.flow.core.i.c.trans.StartupCompensation;
import kd.isc.iscb.util.flow.core.i.c.trans.XorChoice;
import kd.isc.iscb.util.flow.core.plugin.Application;
import kd.isc.iscb.util.flow.core.plugin.Callback;
import kd.isc.iscb.util.flow.core.plugin.SubFlowLoader;
import kd.isc.iscb.util.flow.core.plugin.Synchronizer;
import kd.isc.iscb.util.script.misc.Consts;

public final class NodeImpl extends AbstractExecutable implements Node{
	
	public final static String ROOT_ID="$";
	
	private NodeImpl parent;
	private List<NodeImpl>children;
	private List<TransitionImpl>inComing=new ArrayList<TransitionImpl>();
	private List<TransitionImpl>outGoing=new ArrayList<TransitionImpl>();
	
	/**
	 * Depth 0 means the node joined the group itself; each level of propagation to children adds
	 * one, and only depth-0 groups contribute variables.
	 */
	private Map<GroupImpl,Integer> groups;
	
	/**
	 * Maps each mutex key to the pattern holding it, while patterns keeps insertion order for
	 * features and for apply.
	 */
	private Map<String,Pattern>pattern_map=new HashMap<String,Pattern>();
	private ArrayList<Pattern> patterns=new ArrayList<Pattern>();
	
	private Synchronizer synchronizer;
	private SubFlowLoader subFlowLoader;
	
	private boolean is_start;
	private boolean is_end;
	private boolean is_composite;
	private Output output;
	private Application application;
	private Callback callback;
	/**
	 * 此节点对应的执行图
	 */
	private Graph graph;
	
	private boolean has_compensation;
	private boolean is_compensation;
	
	/**
	 * The parent must be non-null; registering with it marks the parent composite.
	 */
	public NodeImpl(NodeImpl parent,String id,String title){
		super(parent.getFlow(),id,title);
		this.parent=parent;
		parent.addChildren(this);
	}
	
	NodeImpl(FlowImpl flow){
		super(flow,ROOT_ID, ROOT_ID);
	}
	
	private void addChildren(NodeImpl child){
		if(children==null)
			children=new ArrayList<NodeImpl>();
		children.add(child);
		setComposite();
	}
	
	public boolean isComposite(){
		return is_composite;
	}
	
	public boolean isCompensation(){
		return is_compensation;
	}
	
	public boolean hasCompensation(){
		return has_compensation;
	}
	
	public void setComposite(){
		this.is_composite=true;
	}
	
	public NodeImpl getParent(){
		return parent;
	}
	
	public List<NodeImpl>getChildren(){
		if(children==null)return Collections.emptyList();
		return Collections.unmodifiableList(children);
	}
	
	public int getChildrenCount(){
		return (children==null)?0:children.size();
	}
	
	public Output getOutput(){
		return output;
	}
	
	public void setOutput(Output output){
		this.output=output;
	}
	
	public Callback getCallback(){
		return callback;
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void setApplication(Application application) {
		this.application = application;
	}
	
	public Application getApplication(){
		return application;
	}
	
	public void join(GroupImpl group){
		join(group,0);
	}
	
	/**
	 * A later join for the same group overwrites the stored depth, so propagation from a parent
	 * can turn a direct membership (0) into 1.
	 */
	private void join(GroupImpl group,int depth){
		if(groups==null)groups=new HashMap<GroupImpl,Integer>();
		groups.put(group, Integer.valueOf(depth));
	}
	
	public List<TransitionImpl>getOutGoing(){
		return Collections.unmodifiableList(outGoing);
	}
	
	public List<TransitionImpl>getInComing(){
		return Collections.unmodifiableList(inComing);
	}
	
	public boolean isStart(){
		return is_start;
	}
	
	public boolean isEnd(){
		return is_end;
	}
	
	void addInComing(TransitionImpl in){
		inComing.add(in);
	}
	
	/**
	 * A COMPENSATION transition also inserts compensation commands here, at build time rather than
	 * in compile().
	 */
	void addOutGoing(TransitionImpl out){
		outGoing.add(out);
		insertCompensationCommand(out);
	}
	
	public boolean exists(Pattern pattern){
		return patterns.contains(pattern);
	}
	
	/**
	 * A pattern with no mutex keys is appended on every call. Otherwise each key must be free or
	 * already held by the same pattern, or an exception is thrown. The pattern is appended if at
	 * least one key was newly claimed: for keys {"a","b"} with "a" already held by p and "b" free,
	 * p is appended.
	 */
	public void addPattern(Pattern p){
		String[]keys=p.getMutex();
		boolean added=(keys.length==0);
		for(String key:keys){
			Pattern c=pattern_map.get(key);
			if(c==null){
				pattern_map.put(key, p);
				added=true;
			}else{
				if(c!=p)
					throw new IscBizException("'"+p+"' conflicted with '"+c+"' in node '"+this+"'!");
			}
		}
		if(added)
			patterns.add(p);
	}
	
	public Pattern getPattern(String mutex){
		return pattern_map.get(mutex);
	}
	
	public String[]getFeatures(){
		String[]features=new String[patterns.size()];
		for(int i=0;i<features.length;i++)
			features[i]=patterns.get(i).getName();
		return features;
	}
	
	/**
	 * A node is a start node when it has no incoming transitions except self loops; once true it
	 * is never recomputed. setEnd mirrors this for outgoing transitions.
	 */
	private void setStart() {
		if (is_start)
			return;
		int count = 0;
		for (TransitionImpl t : getInComing()) {
			if (t.getSource()!=this)count++;
		}
		is_start = (count == 0);
	}
	
	public void setStart(boolean start){
		is_start=start;
	}
	
	public void setSubFlowLoader(SubFlowLoader subFlowLoader) {
		this.subFlowLoader = subFlowLoader;
	}
	
	public SubFlowLoader getSubFlowLoader(){
		return subFlowLoader;
	}
	
	/**
	 * Null is ignored. Ready, Started and LeapOver are inserted only for nodes with a parent, so
	 * the root gets just the six lifecycle commands.
	 */
	public void setSynchronizer(Synchronizer synchronizer){
		if(synchronizer==null)return;
		this.synchronizer=synchronizer;
		insert(Begin.CMD);
		insert(Complete.CMD);
		insert(Fail.CMD);
		insert(Terminate.CMD);
		insert(Suspend.CMD);
		insert(Resume.CMD);
		if(getParent()!=null){
			insert(LeapOver.CMD);
			insert(Ready.CMD);
			insert(Started.CMD);
		}
	}
	
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}
	
	public void setEnd(boolean end){
		is_end=end;
	}
	
	private void setEnd() {
		if (is_end)
			return;
		int count = 0;
		for (TransitionImpl t : getOutGoing()) {
			if (t.getTarget()==this)continue;
			count++;
		}
		is_end = (count == 0);
	}

	/**
	 * Group variables are put after the parent's, so a group variable replaces a parent variable
	 * of the same name.
	 */
	Map<String,VariableImpl>getOtherAvailableVariables(){
		Map<String,VariableImpl> map=new HashMap<String,VariableImpl>();
		getVarsFromParent(map);
		getVarsFromGroups(map);
		return map;
	}
	
	/**
	 * Group variables are collected in a separate map so that name conflicts are checked only
	 * between groups, not against the parent's variables.
	 */
	private void getVarsFromGroups(Map map){
		if(groups==null)return ;
		Map scopes_vars=new HashMap();
		Iterator it=groups.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry e=(Map.Entry)it.next();
			int depth=((Integer)e.getValue()).intValue();
			if(depth>0)continue;
			getVarsFromGroup(scopes_vars, e);
		}
		map.putAll(scopes_vars);
	}
	
	/**
	 * Throws if two depth-0 groups both declare a variable with the same name.
	 */
	private GroupImpl getVarsFromGroup(Map scopes_vars, Map.Entry e) {
		GroupImpl scope=(GroupImpl)e.getKey();
		Iterator it2=scope.getVariables().values().iterator();
		while(it2.hasNext()){
			VariableImpl v=(VariableImpl)it2.next();
			VariableImpl exists=(VariableImpl)scopes_vars.get(v.getName());
			if(exists!=null){
				throw new IscBizException("Variable '"
						+ v.getName()
						+ "' conflicted in node '"
						+ this + "'!");
			}
			scopes_vars.put(v.getName(),v);
		}
		return scope;
	}

	private void getVarsFromParent(Map map) {
		AbstractVariableScope parent=getParent();
		if(parent!=null)
			map.putAll(parent.getAvailableVariables());
		else
			map.putAll(getFlow().getAvailableVariables());
	}
	
	/**
	 * Groups are propagated before children compile so each child sees them one level deeper.
	 * Default commands are inserted before patterns apply, and composite commands after children
	 * are compiled. The freezing steps come last because later additions to the wrapped
	 * collections are rejected.
	 */
	void compile() {
		super.compile();
		setStart();
		setEnd();
		
		propagateGroups2Children();
		insertDefaultCommands();
		
		applyPatterns();
		
		compileChildren();
		checkChildren();
		insertCompositeCommands();
		
		handle4SubFlow();
		
		solidifyChildren();
		solidifyScopes();
		solidifyInComing();
		solidifyOutGoing();
	}
	
	/**
	 * Only nodes of a sub flow that carry a callback get this command.
	 */
	private void handle4SubFlow() {
		if(getFlow().isSubFlow() && callback != null)
			insert(SubFlowIsPartiallyDone.CMD);
	}

	private void insertCompositeCommands() {
		if (is_composite) {
			insert(SuspendChildren.CMD);
			insert(ResumeChildren.CMD);
			insert(TerminateChildren.CMD);
			insert(WaitingForChildren.CMD_BEFORE_TERMINATED);
		}
	}

	private void insertDefaultCommands() {
		insertDefaultCommands4BlockNode();
		insertDefaultTransitCommand();
		insertErrorDeliverCommand();
		insert(ThrowError.CMD);
		insert(Pause.CMD_AFTER_SUSPENDED);
		insert(RestoreRecovery.CMD);
		insert(GotoDisposing.CMD);
		insert(End.CMD);
	}

	private void insertDefaultCommands4BlockNode() {
		if (children != null)
			insert(StartSubNodes.CMD);
		if (is_composite)
			insert(WaitingForChildren.CMD_AFTER_STARTED);
	}

	/**
	 * One NORMAL outgoing transition gives a Sequence command, two or more an XorChoice, and none
	 * no transit command; ERROR and COMPENSATION transitions are not counted.
	 */
	private void insertDefaultTransitCommand() {
		int count = 0;
		for (TransitionImpl t : outGoing) {
			if (t.getType() == Transition.Type.NORMAL) {
				count++;
			}
		}
		if (count == 1) {
			insert(new Sequence(this));
		} else if (count > 1) {
			insert(new XorChoice(this));
		}
	}
	
	private void insertErrorDeliverCommand(){
		int error=0;
		for(TransitionImpl t:outGoing){
			if(t.getType()==Transition.Type.ERROR){
				error++;
			}
		}
		if(error>0){
			insert(new ErrorHandle(this));
		}
	}
	
	/**
	 * The source node must have a parent, since StartupCompensation goes into the parent. The
	 * target is flagged as a compensation node.
	 */
	private void insertCompensationCommand(TransitionImpl out){
		if(out.getType()==Transition.Type.COMPENSATION){
			parent.insert(StartupCompensation.CMD);
			NodeImpl tar=out.getTarget();
			tar.is_compensation=true;
			insert(CheckCompensation.CMD);
			insert(RegisterCompensation.CMD);
			has_compensation=true;
		}
	}
	
	/**
	 * Every sibling's start and end flags are set before any child compiles, so the flags are
	 * already in place while siblings compile.
	 */
	private void compileChildren() {
		if (children == null)return;
		
		//pre-compile code
		for(NodeImpl c:children){
			c.setStart();
			c.setEnd();
		}
		
		for (NodeImpl c:children) {
			c.compile();
		}
	}
	
	/**
	 * For example, a group held at depth 0 becomes depth 1 in each child and depth 2 in
	 * grandchildren once the child compiles.
	 */
	private void propagateGroups2Children(){
		if(children==null||groups==null)return;
		for(NodeImpl c:children){
			Iterator it=groups.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry e=(Map.Entry)it.next();
				GroupImpl group=(GroupImpl)e.getKey();
				int depth=((Integer)e.getValue()).intValue()+1;
				c.join(group, depth);
			}
		}
	}

	/**
	 * For example, children A and B linked only as A→B→A have no start node, so this throws.
	 */
	private void checkChildren() {
		if(children==null)return;
		boolean hasStart = false;
		boolean hasEnd = false;
		for (NodeImpl c:children) {
			if (c.is_start) {
				hasStart = true;
			}
			if (c.is_end) {
				hasEnd = true;
			}
		}
		if (!hasStart)
			throw new IscBizException("Can't find start node for '"
					+ this + "'!");
		if (!hasEnd)
			throw new IscBizException("Can't find end node for '"
					+ this + "'!");
	}

	/**
	 * Patterns run in their natural sort order, not insertion order. An unused mutex map is then
	 * swapped for the shared empty constant.
	 */
	private void applyPatterns() {
		if (this.patterns.size() > 0) {
			Pattern[] features = this.patterns
					.toArray(new Pattern[this.patterns.size()]);
			Arrays.sort(features);
			for (Pattern f : features) {
				f.apply(this);
			}
		}
		if(pattern_map.size()==0)
			pattern_map=(Map<String,Pattern>)Consts.EMPTY_MAP;
	}
	
	private void solidifyChildren() {
		if(children==null)children=(List<NodeImpl>)Consts.EMPTY_LIST;
		else children=Collections.unmodifiableList(children);
	}
	
	private void solidifyScopes(){
		if(groups==null)groups=(Map<GroupImpl,Integer>)Consts.EMPTY_MAP;
		else groups=Collections.unmodifiableMap(groups);
	}
	
	private void solidifyInComing() {
		if(inComing.size()==0)inComing=(List<TransitionImpl>)Consts.EMPTY_LIST;
		else inComing=Collections.unmodifiableList(inComing);
	}

	private void solidifyOutGoing() {
		if(outGoing.size()==0)outGoing=(List<TransitionImpl>)Consts.EMPTY_LIST;
		else outGoing=Collections.unmodifiableList(outGoing);
	}
	
	/**
	 * Indents with depth+1 groups of four spaces, so the root (depth 0) gets four.
	 */
	void dumpMicroProgram(StringBuilder sb,int depth){
		sb.append("\r\n");
		for(int i=0;i<=depth;i++)
			sb.append("    ");
		sb.append(this).append('(').append(getId()).append(')').append(": ");
		super.dumpMicroProgram(sb);
		for(NodeImpl child:getChildren()){
			child.dumpMicroProgram(sb, depth+1);
		}
	}
	
	/**
	 * Reads children.size() directly, so it needs compile() to have run, which makes children
	 * non-null even for leaves. '^' marks start children, '~' end children (start wins when both),
	 * and "(*)" backward transitions.
	 */
	void dumpDiagram(StringBuilder sb){
		if(children.size()>0){
			sb.append("\r\n").append(this).append(":\r\n");
			for(NodeImpl c:children){
				sb.append("    ").append(c);
				if(c.isStart())sb.append('^');
				else if(c.isEnd())sb.append('~');
				sb.append("\t=>");
				for(TransitionImpl out:c.getOutGoing()){
					sb.append(' ').append(out.getTarget());
					if(out.isBackward())sb.append("(*)");
					sb.append(';');
				}
				sb.append("\r\n");
			}
		}
		for(NodeImpl child:getChildren()){
			child.dumpDiagram(sb);
		}
	}

	/**
	 * Builds the graph on first call and reuses it afterwards.
	 */
	@Override
	public Graph getGraph() {
		if(graph==null){
			graph = new Graph(this);
		}
		return graph;
	}
}
