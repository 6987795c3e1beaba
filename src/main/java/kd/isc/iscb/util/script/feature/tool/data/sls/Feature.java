/*
 * Immutable description of one feature: its id, its group, the weight of its deviation in the
 * selector's score, its target share of chosen elements, and how that deviation is measured. No
 * equals is defined, so hash maps key features by identity.
 */
package kd.isc.iscb.util.script.feature.tool.data.sls;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

/**
 * 特征
 */
public final class Feature {

	private Object id;
	private Object group;
	private double weight;
	private double proportion;
	private Diff diff;

	/**
	 * 创建一个特征
	 * @param id		特征标识
	 * @param group 	特征组标识
	 * @param weight 	权重
	 * @param proportion 比重（算法要求比重在0和1之间。）
	 * @param diff 		差异类型
	 */
	public Feature(Object id, Object group, double weight, double proportion, Diff diff) {
		// Both bounds are open, so a ratio of exactly 0 or 1 is rejected.
		if (proportion <= 0 || proportion >= 1) {
			throw new IscBizException(ResManager.loadKDString("比重必须介于0与1之间。","Feature_0", "isc-iscb-util"));
		}
		this.id = id;
		this.group = group;
		this.weight = weight;
		this.proportion = proportion;
		this.diff = diff;
	}

	public Object getId() {
		return id;
	}

	public Object getGroup() {
		return group;
	}

	public double getWeight() {
		return weight;
	}

	public double getProportion() {
		return proportion;
	}

	public Diff getDiff() {
		return diff;
	}

}
