/*
 * Holds two lazily created name-value maps: persistent properties, which are written by
 * saveProperties and read back by restoreProperties as a list of key/value/type entries, and
 * transient properties, which are never written out. The type tag lets restore rebuild sets as
 * LinkedHashSet and string collections as String[], while collections, maps and untagged values
 * are stored exactly as read. Setting a persistent property to null removes it.
 */
package kd.isc.iscb.util.flow.core.i.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.isc.iscb.util.flow.core.PropertyContainer;

public class PropertyContainerImpl implements PropertyContainer {
	private static final String VALUE = "value";
	private HashMap<String, Object> properties;
	private HashMap<String, Object> transientProperties;

	/**
	 * A missing or empty list leaves properties null. The map capacity is twice the entry count,
	 * e.g. 3 entries give 6. Untagged, "collection" and "map" values are stored as read, and any
	 * other tag throws.
	 */
	void restoreProperties(Map<String, Object> data) {
		List<Map<String, ?>> properties = (List<Map<String, ?>>) data.get("properties");
		if (properties == null || properties.size() == 0) {
			return;
		}
		this.properties = new HashMap<String, Object>(properties.size() << 1);
		for (Map<String, ?> property : properties) {
			String key = (String) property.get("key");
			String type = (String) property.get("type");
			if (type == null) {
				this.properties.put(key, property.get(VALUE));
			} else {
				if ("collection".equals(type)) {
					this.properties.put(key, property.get(VALUE));
				} else if ("set".equals(type)) {
					Collection<String> value = (Collection<String>) property.get(VALUE);
					LinkedHashSet<String> list = new LinkedHashSet<String>(value.size());
					list.addAll(value);
					this.properties.put(key, list);
				} else if ("map".equals(type)) {
					this.properties.put(key,  property.get(VALUE));
				} else if ("array".equals(type)) {
					Collection<?> collection = (Collection<?>) property.get(VALUE);
					String[] values = collection.toArray(new String[collection.size()]);
					this.properties.put(key, values);
				} else {
					throw new UnsupportedOperationException(new StringBuilder("Type '").append(type).append("' not supported!").toString());
				}
			}
		}
	}

	/**
	 * Set is tested before Collection because every Set is also a Collection. Other values get no
	 * tag and come back unchanged; with no properties the key is left out entirely.
	 */
	void saveProperties(HashMap<String, Object> data) {
		if (properties == null) {
			return;
		}
		ArrayList<Object> properties = new ArrayList<Object>(this.properties.size());
		data.put("properties", properties);
		for (Map.Entry<String, Object> entry : this.properties.entrySet()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			properties.add(item);
			item.put("key", entry.getKey());
			Object value = entry.getValue();
			item.put(VALUE, value);
			if (value instanceof Set) {
				item.put("type", "set");
			} else if (value instanceof Collection) {
				item.put("type", "collection");
			} else if (value instanceof Map) {
				item.put("type", "map");
			} else if (value instanceof String[]) {
				item.put("type", "array");
			}
		}
	}

	@Override
	public final Object getProperty(String name) {
		if (properties == null) {
			return null;
		}
		return properties.get(name);
	}

	@Override
	public boolean hasProperty(String name) {
		if (properties == null) {
			return false;
		}

		return properties.containsKey(name);
	}

	@Override
	public void clearProperty(String name) {
		if (properties != null) {
			properties.remove(name);
		}
	}

	@Override
	public final void setProperty(String name, Object value) {
		if (value == null) {
			clearProperty(name);
			return;
		}
		initProperties();
		properties.put(name, value);
	}

	private void initProperties() {
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
	}

	/**
	 * Returns a shallow copy, so callers can change the map but share its values; with no
	 * properties it returns a new empty map.
	 */
	@Override
	public Map<String, ?> getProperties() {
		if (properties == null) {
			return new HashMap<String, Object>(1);
		}
		return (Map<String, ?>) properties.clone();
	}

	/**
	 * Only the transient accessors synchronize on this instance; the persistent ones do not.
	 */
	@Override
	public synchronized Object getTransientProperty(String name) {
		if (transientProperties == null) {
			return null;
		}
		return transientProperties.get(name);
	}

	@Override
	public synchronized void setTransientProperty(String name, Object value) {
		if (transientProperties == null) {
			transientProperties = new HashMap<String, Object>();
		}
		transientProperties.put(name, value);
	}
}
