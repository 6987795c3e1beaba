/*
 * Gives an element a set of local variables keyed by name and, once compiled, a lookup table of
 * every variable visible from it. The lookup table combines variables supplied by the subclass
 * with the local ones. Compiling freezes both maps, so variables must be added before compile
 * runs.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.VariableScope;
import kd.isc.iscb.util.script.misc.Consts;

/**
 * 本地变量定义
 *
 */
public abstract class AbstractVariableScope extends AbstractElement implements VariableScope {

	AbstractVariableScope(FlowImpl flow, String id, String title) {
		super(flow, id, title);
	}

	AbstractVariableScope(String id, String title) {
		super(id, title);
	}

	private Map<String, VariableImpl> variables = new HashMap<>();

	/**
	 * Empty until compile fills it, so findVariable returns null and retrieveVariable throws
	 * before then.
	 */
	private Map<String, VariableImpl> var_addr_map = new HashMap<>();

	@Override
	public final VariableImpl getVariable(String name) {
		return variables.get(name);
	}

	@Override
	public final Map<String, VariableImpl> getVariables() {
		return variables;
	}

	@Override
	public final VariableImpl findVariable(String name) {
		return var_addr_map.get(name);
	}

	@Override
	public final VariableImpl retrieveVariable(String name) {
		VariableImpl v = var_addr_map.get(name);
		if (v != null) {
			return v;
		}
		throw new IscBizException("Variable '" + name + "' doesn't exist in '" + this + "'!");
	}

	public final VariableImpl addVariable(String id, String title, String name, DataType type) {
		if (variables.containsKey(name)) {
			throw new IscBizException("Variable '" + name + "' exists in '" + this + "'!");
		}
		// A null or empty title falls back to the variable name.
		if (title == null || title.length() == 0) {
			title = name;
		}
		VariableImpl var = new VariableImpl(id, title, name, type, this);
		variables.put(name, var);
		return var;
	}
	
	public final void register(VariableImpl v) {
		String name = v.getName();
		if (variables.containsKey(name)) {
			throw new IscBizException("Variable '" + name + "' exists in '" + this + "'!");
		}
		variables.put(name, v);
	}

	@Override
	void compile() {
		calcAvailableVars();
		solidifyLocalVars();
	}

	/**
	 * Local variables are added last, so they override other available variables that share a
	 * name; the map is then made unmodifiable, so this step can run only once.
	 */
	private void calcAvailableVars() {
		Map<String, VariableImpl> other = getOtherAvailableVariables();
		if (other != null) {
			var_addr_map.putAll(other);
		}
		var_addr_map.putAll(variables);
		var_addr_map = Collections.unmodifiableMap(var_addr_map);
	}

	@SuppressWarnings("unchecked")
	private void solidifyLocalVars() {
		if (variables.size() == 0) {
			// Both branches make the local map read-only, so addVariable and register fail after
			// compile.
			variables = (Map<String, VariableImpl>) Consts.EMPTY_MAP;
		} else {
			variables = Collections.unmodifiableMap(variables);
		}
	}

	public final Map<String, VariableImpl> getAvailableVariables() {
		return var_addr_map;
	}

	abstract Map<String, VariableImpl> getOtherAvailableVariables();

}
