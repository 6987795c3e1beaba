/*
 * Draws a fixed-size random subset of candidates so that each feature's share of the subset tends
 * toward its proportion. The constructor indexes features both globally and within each group.
 * prepare must run next: it multiplies in per-group factors from Util.CalcWeights, then scales so
 * the lightest candidate weighs 1. choose repeats weighted draws, scores each by the weighted
 * deviation of feature counts from expected counts, and keeps the lowest-scoring draw.
 * outputDifferences reports that kept draw, so it needs an earlier choose that actually drew.
 */
package kd.isc.iscb.util.script.feature.tool.data.sls;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

/**
 * 选择短列表<br>
 */
public final class ShortListSelector {

	/**
	 * Group to feature to the feature's index within that group, which Util uses as a matrix row.
	 */
	private Map<Object, Map<Feature, Integer>> features; // 特征
	/**
	 * Feature to global index into the counter and expected arrays.
	 */
	private Map<Feature, Integer> allFeatures;

	private Element[] candidates; // 备选集合
	private double weightSpace; // 总权值
	private boolean debug = false; // debug 标志
	private transient boolean[] best = null; //最优结果
	private transient int[] best_counter = null; //最优结果对应的各特征的计数器
    private transient double min_diff; //最优结果对应的偏差
	private transient double[] expected; //预期的各特征选中的个数
	private SecureRandom rand;

	public ShortListSelector(Feature ... features) {
		this.rand = new SecureRandom();
		this.features = new LinkedHashMap<Object, Map<Feature, Integer>>(features.length);
		this.allFeatures = new LinkedHashMap<Feature, Integer>(features.length);
		for (Feature f : features) {
			Object group = f.getGroup();
			Map<Feature, Integer> map = this.features.get(group);
			if (map == null) {
				map = new HashMap<Feature, Integer>();
				this.features.put(group, map);
			}
			// Each index equals the map size before insertion, giving 0, 1, 2 in constructor
			// order.
			allFeatures.put(f, allFeatures.size());
			map.put(f, map.size());
		}
	}

	public void prepare(Element ... candidates) {
		for(Element e : candidates) {
			// Reset to 1 because CalcWeights multiplies weights in place, once per group.
			e.setWeight(1);
		}
		for (Entry<Object, Map<Feature, Integer>> entry : this.features.entrySet()) {
			Object group  = entry.getKey();
			Map<Feature, Integer> features = entry.getValue();
			Util.CalcWeights(group, features, candidates);
		}
		double min = Double.MAX_VALUE;
		for(Element candidate: candidates) {
			double weight = candidate.getWeight();
			if (weight < min) {
				min = weight;
			}
		}
		this.weightSpace = 0;
		for(Element candidate: candidates) {
			// Example: raw weights 0.5, 1.0 and 1.5 become 1, 2 and 3, and weightSpace becomes 6.
			double weight = candidate.getWeight() / min;
			candidate.setWeight(weight);
			weightSpace += weight;
		}
		this.candidates = candidates;
	}

	public int getCandidateCount() {
		return candidates.length;
	}

	public Element getCandidate(int i) {
		return candidates[i];
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * 根据权重随机从候选队列选取N个元素
	 *
	 * @param count 要求结果的元素个数
	 * @param fixed 指定必须选中的元素
	 * @return 选中的列表
	 */
	public Element[] choose(int count, int maxRetries, Element fixed) {
		Set<Element> set = Collections.singleton(fixed);
		return choose(count, maxRetries, set);
	}

	/**
	 * 根据权重随机从候选队列选取N个元素<br>
	 * @param count 要求结果的元素个数
	 * @return 选中的列表
	 */
	public Element[] choose(int count, int maxRetries) {
		Set<Element> fixed = Collections.emptySet();
		return choose(count, maxRetries, fixed);
	}

	/**
	 * 根据权重随机从候选队列选取N个元素<br>
	 * @param count 要求结果的元素个数
	 * @return 选中的列表
	 */
	public Element[] choose(int count, int maxRetries, Set<Element> fixed) {
		if (count <= 0) {
			throw new IllegalArgumentException();
		}
		// When count is at least the number of candidates, all of them are returned without
		// drawing, and expected is not computed.
		if (count >= candidates.length) {
			return candidates.clone();
		}
		expected = new double[allFeatures.size()];
		for (Entry<Feature, Integer> item : allFeatures.entrySet()) {
			// Example: count 10 with proportion 0.3 expects 3 chosen elements carrying the
			// feature.
			expected[item.getValue()] = count * item.getKey().getProportion();
		}
		min_diff = Double.MAX_VALUE;
		// The loop runs maxRetries + 1 times and stops early on a draw with zero deviation.
		while (maxRetries >= 0) {
			maxRetries--;
			double space = weightSpace;
			int[] counter = new int[allFeatures.size()];
			boolean[] selected = new boolean[candidates.length];
			int remains = count;
			for (int i = 0; i < selected.length; i++) {
				Element e = candidates[i];
				if (fixed.contains(e)) {
					// If there are more fixed elements than count, remains goes negative and no
					// random draws are made.
					remains--;
					space = setSelected(counter, selected, e, i, space);
				}
			}
			for (int i = 0; i < remains; i++) {
				// Roulette pick over unselected candidates. With weights 1, 2 and 3, space 6 and a
				// hit of 2.5, the running total reaches 1 and then 3, so the second candidate is
				// taken.
				double hitted = rand.nextDouble() * space;
				double total = 0;
				for (int j = 0; j < candidates.length; j++) {
					if (!selected[j]) {
						Element e = candidates[j];
						total += e.getWeight();
						if (total >= hitted) {
							space = setSelected(counter, selected, e, j, space);
							break;
						}
					}
				}
			}
			double diff = 0;
			for (Entry<Feature, Integer> item : allFeatures.entrySet()) {
				Feature f = item.getKey();
				Integer index = item.getValue();
				diff += f.getDiff().calc(counter[index], expected[index]) * f.getWeight();
			}
			// The comparison is strict, so among equal scores the earliest draw is kept.
			if (diff < min_diff) {
				min_diff = diff;
				best = selected;
				best_counter = counter;
				if (diff == 0) {
					break;
				}
			}
		}
		ArrayList<Element> result = new ArrayList<Element>(count);
		for (int i = 0; i < best.length; i++) {
			if (best[i]) {
				result.add(candidates[i]);
			}
		}
		return result.toArray(new Element[result.size()]);
	}

	/**
	 * Removes the chosen weight from space so the next hit covers only unselected candidates, and
	 * counts each of the element's features.
	 */
	private double setSelected(int[] counter, boolean[] selected, Element e, int i, double space) {
		selected[i] = true;
		space -= e.getWeight();
		for (Feature f : e.getFeatures()) {
			counter[allFeatures.get(f)]++;
		}
		return space;
	}
	
	/**
	 * One entry per feature: group.id, the proportion, the expected count rounded to one decimal,
	 * and the count in the kept draw.
	 */
	public String outputDifferences() {
		StringBuilder s = new StringBuilder();
		for (Entry<Feature, Integer> item : allFeatures.entrySet()) {
			Feature feature = item.getKey();
			Integer count = item.getValue();
			s.append(feature.getGroup()).append('.')
					.append(feature.getId()).append('\t')
					.append(feature.getProportion())
					.append(ResManager.loadKDString("；\t要求：","ShortListSelector_0", "isc-iscb-util"))
					.append(Math.round(expected[count] * 10) / 10.0)
					.append(ResManager.loadKDString("；　　实际：","ShortListSelector_1", "isc-iscb-util"))
					.append(best_counter[count]);
		}
		
		return s.toString();
	}


}
