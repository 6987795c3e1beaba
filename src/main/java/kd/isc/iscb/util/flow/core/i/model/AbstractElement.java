/*
 * Base for every flow-model element. It holds the id, title and owning flow, and exposes them with
 * a lazily created attribute map as script properties through Context. Element identity is the
 * pair of flow and id. Subclasses must provide compile, which the flow runs when it is solidified.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.ProcessElement;
import kd.isc.iscb.util.script.context.Context;

public abstract class AbstractElement implements ProcessElement, Context {

	/**
	 * Registration happens during construction, so a duplicate id of the same kind in the flow
	 * makes construction throw.
	 */
	AbstractElement(FlowImpl flow, String id, String title) {
		this.id = id;
		this.title = title;
		this.flow = flow;
		this.flow.register(this);
	}

	/**
	 * Used by the flow itself: the cast makes the element its own flow, and no registration takes
	 * place.
	 */
	AbstractElement(String id, String title) {
		this.id = id;
		this.title = title;
		this.flow = (FlowImpl)this;
	}

	private String id;

	private String title;

	private FlowImpl flow;

	private Map<String, Object> attributes;

	@Override
	public final String getId() {
		return this.id;
	}

	@Override
	public final FlowImpl getFlow() {
		return this.flow;
	}

	@Override
	public final String getTitle() {
		return this.title;
	}

	@Override
	public Object get(String property) {
		Object value = this.getAttribute(property);
		if (value != null) {
			return value;
		}
		if ("id".equals(property)) {
			return this.getId();
		}
		if ("title".equals(property)) {
			return this.getTitle();
		}
		if ("flow".equals(property)) {
			return this.getFlow();
		}
		return null;
	}

	@Override
	public boolean set(String property, Object value) {
		return false;
	}

	@Override
	public boolean contains(String property) {
		if (this.getAttribute(property) != null) {
			return true;
		}
		if ("id".equals(property)) {
			return true;
		}
		if ("title".equals(property)) {
			return true;
		}
		if ("flow".equals(property)) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void setAttribute(String name, Object value) {
		if (this.attributes == null) {
			this.attributes = new HashMap<>();
		}
		Object old = this.attributes.put(name, value);
		if (old != null) {
			throw new IscBizException(String.format(ResManager.loadKDString("属性 %s 被改写!", "AbstractElement_2", "isc-iscb-util"), name));
		}
	}

	@Override
	public synchronized Object getAttribute(String name) {
		if (this.attributes == null) {
			return null;
		}
		return this.attributes.get(name);
	}

	@Override
	public synchronized Map<String, Object> getAttributes() {
		HashMap<String,Object> attributes = new HashMap<String, Object>();
		if (this.attributes != null) {
			attributes.putAll(this.attributes);
		}
		return attributes;
	}

	@Override
	public final String toString() {
		// For example, title "Approve" with id "n1" gives "Approve", while an empty or null title
		// gives "n1".
		return title != null && title.length() != 0 ? title : id;
	}

	abstract void compile();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 31 + flow.hashCode();
		result = prime * result + id.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractElement other = (AbstractElement) obj;
		if (!flow.equals(other.flow))
			return false;
		if (!id.equals(other.id))
			return false;
		return true;
	}
	
	
}
