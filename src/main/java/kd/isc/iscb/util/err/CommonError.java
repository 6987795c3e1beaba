/*
 * Holds the shared error entries. Each entry is given this interface as its bundle, so E finds its
 * code by scanning these constants, which yields codes such as CommonError.THREAD_INTERRUPTED.
 * Renaming a constant changes its code.
 */
package kd.isc.iscb.util.err;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * 通用错误。wrap把原因的消息作为唯一的参数。
 */
public interface CommonError extends ResourceBundle {

	/**
	 * If create gets fewer arguments than the template's %s needs, String.format fails, and create
	 * returns INVALID_ERROR_MSG instead of this error.
	 */
	E SCRIPT_RUNTIME_ERROR = new E(new MultiLangEnumBridge("脚本执行出错，原因是：%s", "CommonError_1", "isc-iscb-util"),
			CommonError.class);

	/**
	 * Takes the grammar error's message and the script.
	 */
	E SCRIPT_GRAMMAR_ERROR = new E(
			new MultiLangEnumBridge("脚本语法错误：%1$s。脚本是：%2$s", "CommonError_2", "isc-iscb-util"), CommonError.class);

	E THREAD_INTERRUPTED = new E(new MultiLangEnumBridge("线程被中断，原因是：%s", "CommonError_3", "isc-iscb-util"),
			CommonError.class);

	E WEB_SERVICE_ERROR = new E(new MultiLangEnumBridge("调用Web服务出错，原因是：%s", "CommonError_4", "isc-iscb-util"),
			CommonError.class);

	/**
	 * Takes the url and the cause's message.
	 */
	E WSDL_ERROR = new E(new MultiLangEnumBridge("读取WSDL（%1$s）出错，原因是：%2$s", "CommonError_5", "isc-iscb-util"),
			CommonError.class);

	/**
	 * Takes the timeout and the lock's key.
	 */
	E LOCK_TIMEOUT = new E(new MultiLangEnumBridge("等待锁超时（%1$s），锁是：%2$s", "CommonError_6", "isc-iscb-util"),
			CommonError.class);

	E NO_SUCH_HASH_ALGO = new E(new MultiLangEnumBridge("不支持的哈希算法：%s", "CommonError_7", "isc-iscb-util"),
			CommonError.class);

	/**
	 * If another interface were passed as the bundle, getCode would find no field holding this
	 * entry, and create would return ERROR_ENTRY_NOT_FOUND.
	 */
	E INVALID_HASH_INIT_KEY = new E(new MultiLangEnumBridge("哈希初始化密钥非法，原因是：%s", "CommonError_8", "isc-iscb-util"),
			CommonError.class);

	E ENCRYPTION_FAILURE = new E(new MultiLangEnumBridge("加密失败，原因是：%s", "CommonError_9", "isc-iscb-util"),
			CommonError.class);

	E DECRYPTION_FAILURE = new E(new MultiLangEnumBridge("解密失败，原因是：%s", "CommonError_10", "isc-iscb-util"),
			CommonError.class);
}
