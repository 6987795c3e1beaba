/*
 * Iterates integers from start to end inclusive, counting down when start is greater than end. The
 * original bound objects are kept for toString and the Range bounds.
 */
package kd.isc.iscb.util.script.feature.control.loop;

import java.util.Iterator;

import kd.isc.iscb.util.script.data.Range;

public class RangeIterator implements Iterator<Integer>, Range {

	private int start;

	private int end;

	private int step;

	private Object startValue;

	private Object endValue;

	public RangeIterator(int start, int end, Object startValue, Object endValue) {
		this.start = start;
		this.end = end;
		// Equal ends get step -1, yet hasNext still allows one value, e.g. 3 .. 3 yields 3 once.
		this.step = start < end ? 1 : -1;
		this.startValue = startValue;
		this.endValue = endValue;
	}

	@Override
	public boolean hasNext() {
		if (step > 0) {
			if (start <= end) {
				return true;
			} else {
				return false;
			}
		} else {
			if (start >= end) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public Integer next() {
		int i = start;
		// start is advanced in place, so the iterator can be walked only once, and next never
		// checks hasNext.
		start += step;
		return i;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toString() {
		return startValue + " .. " + endValue;
	}

	@Override
	public Object getLBound() {
		return startValue;
	}

	@Override
	public Object getUBound() {
		return endValue;
	}
}
