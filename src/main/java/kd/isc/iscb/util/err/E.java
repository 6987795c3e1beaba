package kd.isc.iscb.util.err;

import java.lang.reflect.Field;
import java.util.IllegalFormatException;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.StringUtil;

/**
 * An error entry of a bundle. It builds an IscBizException whose code names the entry and whose
 * message is the entry's template formatted with the arguments given.
 */
public class E {
	private final MultiLangEnumBridge template;
	private final Class<? extends ResourceBundle> bundle;
	private volatile String code;

	public E(MultiLangEnumBridge template, Class<? extends ResourceBundle> bundle) {
		this.template = template;
		this.bundle = bundle;
	}

	/**
	 * An IscBizException, UneatableException and OutOfMemoryException included, comes back
	 * unchanged, so an error passed up through several wraps keeps its type and code. Any other
	 * cause's message is the template's single argument.
	 */
	public RuntimeException wrap(Throwable cause) {
		if (cause == null) {
			return CodingError.CAUSE_ERROR_IS_EMTPY.create();
		}
		if (cause instanceof IscBizException) {
			return (IscBizException) cause;
		}
		return create(cause, StringUtil.getMessage(cause));
	}

	public RuntimeException create(Object... args) {
		return create((Throwable) null, args);
	}

	public RuntimeException create(Throwable cause, Object... args) {
		String text = template.loadKDString();
		if (!bundle.isInterface()) {
			return CodingError.INVALID_ERROR_BUNDLE.create(cause, bundle.getName());
		}
		String c = getCode();
		if (c == null) {
			return CodingError.ERROR_ENTRY_NOT_FOUND.create(cause, bundle.getName(), text);
		}
		String message;
		try {
			message = String.format(text, args);
		} catch (IllegalFormatException e) {
			return CodingError.INVALID_ERROR_MSG.create(e, text);
		}
		return new IscBizException(c, message, cause);
	}

	/**
	 * Found by reflection on first use, as the bundle's constants are not yet set while they are
	 * being created. Null when no constant of the bundle holds this entry.
	 */
	private String getCode() {
		if (code == null) {
			for (Field f : bundle.getFields()) {
				try {
					if (f.get(null) == this) {
						code = bundle.getSimpleName() + "." + f.getName();
						break;
					}
				} catch (IllegalAccessException e) {
					throw CodingError.IMPOSSIBLE_ERROR.create(e, e.getMessage());
				}
			}
		}
		return code;
	}
}
