/*
 * One candidate: its id, its features grouped by feature group, and a weight that
 * ShortListSelector.prepare resets and rescales. Within a group, the same Feature passed twice is
 * kept once.
 */
package kd.isc.iscb.util.script.feature.tool.data.sls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 选择列表中的元素
 *
 */
public final class Element {

	private Object id;
	private Map<Object, Set<Feature>> features;
	private double weight;

	/**
	 * 创建选择列表中的元素
	 * @param id 元素标识
	 * @param features 所有特性
	 */
	public Element(Object id, Feature ... features) {
		this.id = id;
		this.features = new HashMap<Object, Set<Feature>>();
		for (Feature f : features) {
			Object group = f.getGroup();
			Set<Feature> set = this.features.get(group);
			if (set == null) {
				set = new HashSet<Feature>();
				this.features.put(group, set);
			}
			set.add(f);
		}
	}

	public Object getId() {
		return id;
	}

	public double getWeight() {
		return weight;
	}

	/**
	 * Package-private, so only code in this package can change the weight.
	 */
	void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * An unknown group gives an empty array, not null, so callers can loop over the result
	 * directly.
	 */
	public Feature[] getFeatures(Object group) {
		Set<Feature> set = features.get(group);
		if (set == null) {
			return new Feature[0];
		} else {
			return set.toArray(new Feature[set.size()]);
		}
	}

	/**
	 * Flattens every group into a new list; the order follows hash map iteration, not construction
	 * order.
	 */
	public ArrayList<Feature> getFeatures() {
		ArrayList<Feature> list = new ArrayList<Feature>();
		for (Set<Feature> set : features.values()) {
			list.addAll(set);
		}
		return list;
	}

	public String toString() {
		return id + " : " + features;
	}
}
