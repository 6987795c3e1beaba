/*
 * Checks how the error enums build IscBizException objects. The code is the enum class name plus
 * the constant name, the message fills its placeholders from the arguments, and the cause is kept.
 * wrap hands some exceptions back unchanged. A null cause, too few arguments or an entry that
 * cannot be found gives a CodingError code instead.
 */
package kd.isc.iscb.util.err;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.sql.SQLException;

import org.junit.Test;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.except.OutOfMemoryException;
import kd.isc.iscb.util.except.UneatableException;

public class ErrorTest {

	@Test
	public void createCarriesCodeMessageAndCause() {
		SQLException cause = new SQLException("bad value");
		IscBizException e = (IscBizException) DatabaseError.PARAMETER_ERROR.create(cause, "2", "abc");
		assertEquals("DatabaseError.PARAMETER_ERROR", e.getCode());
		// The arguments 2 and abc fill the message's placeholders in order.
		assertEquals("设置第2个参数出错，参数值是：abc", e.getMessage());
		assertSame(cause, e.getCause());

		IscBizException t = (IscBizException) CommonError.LOCK_TIMEOUT.create("30", "k1");
		assertEquals("CommonError.LOCK_TIMEOUT", t.getCode());
		assertEquals("等待锁超时（30），锁是：k1", t.getMessage());
		// Without a cause argument the exception has no cause.
		assertNull(t.getCause());
	}

	@Test
	public void wrapUsesCauseMessage() {
		IOException cause = new IOException("boom");
		// wrap takes the message argument from the cause, here boom.
		IscBizException e = (IscBizException) CommonError.SCRIPT_RUNTIME_ERROR.wrap(cause);
		assertEquals("CommonError.SCRIPT_RUNTIME_ERROR", e.getCode());
		assertEquals("脚本执行出错，原因是：boom", e.getMessage());
		assertSame(cause, e.getCause());
	}

	@Test
	public void wrapHandsBackSeriousAndWrappedErrors() {
		UneatableException u = new UneatableException("timeout");
		OutOfMemoryException m = new OutOfMemoryException("too big");
		IscBizException b = new IscBizException("biz");
		// An UneatableException, an OutOfMemoryException and an IscBizException each come back as
		// the same object rather than in a new wrapper.
		assertSame(u, CommonError.SCRIPT_RUNTIME_ERROR.wrap(u));
		assertSame(m, CommonError.SCRIPT_RUNTIME_ERROR.wrap(m));
		assertSame(b, DatabaseError.SQL_QUERY_FAILURE.wrap(b));
	}

	@Test
	public void codingErrors() {
		assertEquals("CodingError.CAUSE_ERROR_IS_EMTPY", code(CommonError.ENCRYPTION_FAILURE.wrap(null)));
		// two placeholders, one argument
		assertEquals("CodingError.INVALID_ERROR_MSG", code(CommonError.LOCK_TIMEOUT.create("30")));
		// An E whose entry is not among CommonError's constants reports ERROR_ENTRY_NOT_FOUND when
		// create is called.
		E stray = new E(new MultiLangEnumBridge("x", "x", "isc-iscb-util"), CommonError.class);
		assertEquals("CodingError.ERROR_ENTRY_NOT_FOUND", code(stray.create()));
	}

	/**
	 * The cast makes an exception of any other type fail the test with ClassCastException.
	 */
	private static String code(RuntimeException e) {
		return ((IscBizException) e).getCode();
	}
}
