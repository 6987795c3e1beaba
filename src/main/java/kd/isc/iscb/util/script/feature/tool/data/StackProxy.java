package kd.isc.iscb.util.script.feature.tool.data;

import java.util.ArrayDeque;
import java.util.Collections;

/**
 * Last in, first out. It iterates from the top.
 */
public class StackProxy<T> extends AbstractQueueProxy<T> {

	public StackProxy() {
		super(Collections.asLifoQueue(new ArrayDeque<T>()));
	}
}
