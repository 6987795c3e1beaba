/*
 * Copies values from a finished child data area into its parent area. With a from array, each
 * from[i] is copied to to[i], and collection-typed targets gather single values. Without one, the
 * sub flow's output variables are copied to to by position.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.isc.iscb.util.dt.CollectionDataType;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;

public final class Output{

	private VariableImpl[] from;
	private VariableImpl[] to;
	
	/**
	 * 将子流程的输出变量依次输出到父级的变量
	 */
	public Output(VariableImpl[]to){
		this.to=to.clone();
	}
	
	/**
	 * 将子节点的指定变量输出到父级的对应变量
	 */
	public Output(VariableImpl[]from,VariableImpl[]to){
		this.from=from.clone();
		this.to=to.clone();
	}
	
	public void output(DataAreaImpl mem){
		DataAreaImpl parent=mem.getParent();
		if(from!=null){
			outputValuesFromSubNodes(mem, parent);
		}else{
			outputValuesFromSubFlow(mem, parent);
		}
	}

	/**
	 * from and to must be the same length; a shorter to throws ArrayIndexOutOfBoundsException and
	 * extra entries in to are ignored.
	 */
	private void outputValuesFromSubNodes(DataAreaImpl mem, DataAreaImpl parent) {
		for(int i=0;i<from.length;i++){
			VariableImpl from=this.from[i];
			VariableImpl to=this.to[i];
			Object value=mem.getAt(from);
			put2parent(parent, value, to);
		}
	}

	/**
	 * The sub flow must not declare more output variables than to has entries.
	 */
	private void outputValuesFromSubFlow(DataAreaImpl mem, DataAreaImpl parent) {
		FlowImpl subFlow=mem.getFlow();
		List<VariableImpl>from=subFlow.getOutputVariables();
		for(int i=0;i<from.size();i++){
			Object value=mem.getAt(from.get(i));
			VariableImpl to=this.to[i];
			parent.setAt(to, value);
		}
	}

	/**
	 * For a collection-typed target holding null, value v gives a new list [v], and the next call
	 * appends. A Collection value is rejected rather than nested.
	 */
	private void put2parent(DataAreaImpl parent, Object value, VariableImpl to) {
		if(to.getType() instanceof CollectionDataType){
			if(value instanceof Collection){
				throw new IllegalArgumentException("Value's type is Collection. value = " + value);
			}
			Collection c = (Collection) parent.getAt(to);
			if(c == null)c = new ArrayList(1);
			c.add(value);
			parent.setAt(to, c);
		}else{
			parent.setAt(to,value);
		}
	}
	
	public VariableImpl[] getTo(){
		return to.clone();
	}
	
	/**
	 * Only the two-array constructor sets from; otherwise this call throws NullPointerException.
	 */
	public VariableImpl[]getFrom(){
		return from.clone();
	}
	
}
