/*
 * Raises business failures as a KDException whose ErrorCode carries ISC_BIZ_EXCEPTION or a
 * caller-given code. Messages are cut by StringUtil.trim to 8000 characters before they reach the
 * ErrorCode.
 */
package kd.isc.iscb.util.except;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.isc.iscb.util.misc.StringUtil;

public class IscBizException extends KDException {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the three-argument constructor; every other constructor leaves getCode returning
	 * null.
	 */
	private String code;
	private String data;

	public IscBizException() {
		super(new ErrorCode("ISC_BIZ_EXCEPTION", ""));
	}

	public IscBizException(String message) {
		super(new ErrorCode("ISC_BIZ_EXCEPTION", StringUtil.trim(message, 8000)));
	}

	public IscBizException(String code, String message, Throwable cause) {
		super(cause, new ErrorCode(code, StringUtil.trim(message, 8000)));
		this.code = code;
	}

	public IscBizException(String message, Throwable cause) {
		super(cause, new ErrorCode("ISC_BIZ_EXCEPTION", StringUtil.trim(message, 8000)));
	}

	public IscBizException(Throwable cause) {
		super(cause, new ErrorCode("ISC_BIZ_EXCEPTION", ""));
	}

	/**
	 * Write-once: once a non-null value is stored, later calls throw
	 * UnsupportedOperationException.
	 */
	public void setData(String data) {
		if (this.data == null) {
			this.data = StringUtil.trim(data, 8000);
		} else {
			throw new UnsupportedOperationException("DATA IS NOT NULL.");
		}
	}

	public String getData() {
		return this.data;
	}

	public String getCode() {
		return this.code;
	}
}
