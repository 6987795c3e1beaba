/*
 * Script function that picks a short list of candidate ids, weighted so the features of the chosen
 * ids approach requested proportions. The first argument maps group to feature id to parameters.
 * preHandle turns these into Features and gathers each candidate's features, prepareCandidates
 * wraps them as Elements, and a prepared ShortListSelector draws the list. The second argument is
 * the list size. The third and fourth, in either order, may give a retry count and a collection of
 * ids that must be chosen. The result is an ArrayList of the chosen ids.
 */
package kd.isc.iscb.util.script.feature.tool.data.sls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Style;

public class ChooseShortList implements NativeFunction {

	public String name() {
		return "choose_short_list";
	}

	public Object call(ScriptContext ctx, Object[] args) {
		ShortListSelector selector = generateSelector(args);
		// The second argument must be a Number; its int value is the wanted list size.
		int total = ((Number) args[1]).intValue();
		int maxTries = getMaxTries(args);
		Set<Element> fixed = getFixed(args, selector);
		Element[] selected = selector.choose(total, maxTries, fixed);
		// Runs only when the debug marker was among the fixed ids.
		outputLog(selector);

		return assembeResult(selected);

	}

	private void outputLog(ShortListSelector selector) {
		if (selector.isDebug()) {
			selector.outputDifferences();
		}
	}

	private Object assembeResult(Element[] selected) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (Element e : selected) {
			list.add(e.getId());
		}
		return list;
	}

	private Set<Element> getFixed(Object[] args, ShortListSelector selector) {
		Object thirdArg = args.length < 3 ? null : args[2];
		Object fourthArg = args.length < 4 ? null : args[3];
		Collection<?> fixed = null;
		// The third position is checked first, so when both are collections the fourth is ignored.
		if (thirdArg instanceof Collection) {
			fixed = (Collection<?>) thirdArg;
		} else if (fourthArg instanceof Collection) {
			fixed = (Collection<?>) fourthArg;
		}
		Set<Element> required;
		if (fixed != null) {
			required = new HashSet<Element>(fixed.size());
			// Ids are resolved against the selector's own Element instances, because the selector
			// matches fixed elements with contains(). An id that is not a candidate maps to null.
			HashMap<Object, Element> mapping = new HashMap<Object, Element>(64);
			int count = selector.getCandidateCount();
			for (int i = 0; i < count; i++) {
				Element e = selector.getCandidate(i);
				mapping.put(e.getId(), e);
			}
			for (Object id : fixed) {
				required.add(mapping.get(id));
				// Compared by identity, so only the Style.DEBUG object itself switches debugging
				// on.
				if (id == Style.DEBUG) {
					selector.setDebug(true);
				}
			}
		} else {
			required = Collections.emptySet();
		}
		return required;
	}

	private int getMaxTries(Object[] args) {
		Object thirdArg = args.length < 3 ? null : args[2];
		Object fourthArg = args.length < 4 ? null : args[3];
		int maxTries;
		if (thirdArg instanceof Number) {
			maxTries = ((Number) thirdArg).intValue();
		} else if (fourthArg instanceof Number) {
			maxTries = ((Number) fourthArg).intValue();
		} else {
			// Default of 64 retries; the selector loops while the count is at least zero, so this
			// means up to 65 draws.
			maxTries = 64;
		}
		return maxTries;
	}

	private ShortListSelector generateSelector(Object[] args) {
		Map<?, ?> groups = (Map<?, ?>) args[0];
		Map<Object, List<Feature>> candidates = new HashMap<Object, List<Feature>>();
		List<Feature> all_features = new ArrayList<Feature>(groups.size() * 4);
		preHandle(groups, candidates, all_features);
		Element[] elements = prepareCandidates(candidates);
		Feature[] features = all_features.toArray(new Feature[all_features.size()]);
		ShortListSelector selector = new ShortListSelector(features);
		selector.prepare(elements);
		return selector;
	}

	private Element[] prepareCandidates(Map<Object, List<Feature>> candidates) {
		Element[] elements = new Element[candidates.size()];
		int i = 0;
		for (Entry<Object, List<Feature>> e : candidates.entrySet()) {
			List<Feature> list = e.getValue();
			Feature[] features = list.toArray(new Feature[list.size()]);
			elements[i] = new Element(e.getKey(), features);
			i++;
		}
		return elements;
	}

	@SuppressWarnings("unchecked")
	private void preHandle(Map<?, ?> groups, Map<Object, List<Feature>> candidates, List<Feature> all_features) {
		for (Entry<?, ?> g : groups.entrySet()) {
			Object group = g.getKey();
			Map<?, ?> features = (Map<?, ?>) g.getValue();
			for (Entry<?, ?> f : features.entrySet()) {
				Map<?, ?> param = (Map<?, ?>) f.getValue();
				// "ratio" is required and must lie strictly between 0 and 1. "weight" defaults to
				// 1 and "diff" to DUAL; a given diff must name a Diff constant.
				double ratio = ((Number) param.get("ratio")).doubleValue();
				Number n = (Number) param.get("weight");
				double weight = n == null ? 1 : n.doubleValue();
				String s = (String) param.get("diff");
				Diff diff = (s == null) ? Diff.DUAL : Diff.valueOf(s);
				Feature feature = new Feature(f.getKey(), group, weight, ratio, diff);
				all_features.add(feature);
				// Every candidate id listed under a feature gains that feature. An id listed under
				// features of two groups ends up with both.
				for (Object c : (Collection<Object>) param.get("candidates")) {
					List<Feature> list = candidates.get(c);
					if (list == null) {
						list = new ArrayList<Feature>(groups.size());
						candidates.put(c, list);
					}
					list.add(feature);
				}
			}
		}
	}

}
