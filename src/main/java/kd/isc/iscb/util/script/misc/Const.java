/*
 * Write-once holder: set stores one non-null value and refuses every later call, while get throws
 * when nothing is held.
 */
package kd.isc.iscb.util.script.misc;

import kd.isc.iscb.util.except.IscBizException;

/**
 * 封装一个静态的常量，用法如下：
 * <code>
 * // 以下代码定义了一个常量
 * var C = new Const();
 * C.set(123);
 * </code>
 *
 */
public final class Const<T> {
	private T obj;
	private boolean initiated = false;

	public Const() {
		// do nothing
	}

	/**
	 * This constructor does not mark the holder initiated, so one later set may still replace the
	 * value.
	 */
	public Const(T obj) {
		this.obj = obj;
	}

	public void set(T obj) {
		if (this.initiated) {
			throw new IscBizException("This const has initiated!");
		}
		if (obj != null) {
			this.obj = obj;
			this.initiated = true;
		} else {
			throw new NullPointerException();
		}
	}

	public T get() {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}

	/**
	 * Reports only whether a value is held, independent of initiated; a holder built with a value
	 * is not empty yet not initiated.
	 */
	public boolean isEmtpy() {
		if (this.obj == null) {
			return true;
		}
		return false;
	}

	public boolean isInitiated() {
		return this.initiated;
	}
	
	@Override
	public String toString() {
		if (this.obj == null) {
			return "";
		}
		return this.obj.toString();
	}
}
