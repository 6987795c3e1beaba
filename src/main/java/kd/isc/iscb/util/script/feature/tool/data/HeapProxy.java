package kd.isc.iscb.util.script.feature.tool.data;

import java.util.PriorityQueue;

/**
 * Takes the smallest item first, by natural order. It iterates in no particular order. A value put
 * must be Comparable with the items already held.
 */
public class HeapProxy<T extends Comparable<? super T>> extends AbstractQueueProxy<T> {

	public HeapProxy() {
		super(new PriorityQueue<T>());
	}
}
