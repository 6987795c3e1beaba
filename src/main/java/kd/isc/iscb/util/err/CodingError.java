/*
 * Error entries for internal logic faults. Each entry is built from a localized message template
 * with a resource key, the component name "isc-iscb-util" and this interface as owner. Most
 * templates carry placeholders for detail text.
 */
package kd.isc.iscb.util.err;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * 内部错误。代表程序代码的一些逻辑不应该出现的问题。
 */
public interface CodingError extends ResourceBundle {

	X IMPOSSIBLE_ERROR = new X(new MultiLangEnumBridge("请修改代码，发生了不可能发生的错误，原因是：%s", "CodingError_5", "isc-iscb-util"),
			CodingError.class);

	E INVALID_ERROR_MSG = new E(new MultiLangEnumBridge("错误信息格式非法，请修改代码。模板是：%s", "CodingError_6", "isc-iscb-util"),
			CodingError.class);

	E INVALID_ERROR_BUNDLE = new E(new MultiLangEnumBridge("错误集定义非法，请修改代码。错误集是：%s", "CodingError_7", "isc-iscb-util"),
			CodingError.class);

	/**
	 * Uses two positional placeholders, the error bundle first and the entry second.
	 */
	C ERROR_ENTRY_NOT_FOUND = new C(
			new MultiLangEnumBridge("错误条目不存在，请修改代码。错误集是：%1$s，错误条目是：%2$s", "CodingError_8", "isc-iscb-util"),
			CodingError.class);

	/**
	 * Its template has no placeholder, so it carries no detail text.
	 */
	C CAUSE_ERROR_IS_EMTPY = new C(new MultiLangEnumBridge("请修改代码，传入的错误对象为空！", "CodingError_4", "isc-iscb-util"),
			CodingError.class);
}
