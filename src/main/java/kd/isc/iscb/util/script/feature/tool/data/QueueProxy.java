/*
 * A first-in, first-out RestrictedList: take returns the oldest item put.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.ArrayDeque;

/**
 * First in, first out.
 */
public class QueueProxy<T> extends AbstractQueueProxy<T> {

	public QueueProxy() {
		super(new ArrayDeque<T>());
	}
}
