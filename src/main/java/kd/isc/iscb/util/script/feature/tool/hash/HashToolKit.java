/*
 * Registers the hash and HMAC script functions with the AbstractToolKit registry, adding one more
 * function for each HmacAlgorithm constant after the fixed set; isFor always returns false.
 */
package kd.isc.iscb.util.script.feature.tool.hash;

import kd.isc.iscb.util.script.core.AbstractToolKit;
import kd.isc.iscb.util.script.feature.tool.hash.mac.HmacAlgorithm;

public class HashToolKit extends AbstractToolKit {
	public HashToolKit() {
		register(new CRC32());
		register(new MD5());
		register(new SHA1());
		register(new SHA256());
		register(new SHA384());
		register(new MUR());
		register(new MUR32());
		register(new MUR16());
		register(new HMAC_SHA1());
		register(new HMAC_SHA256());
		register(new RSA_SHA256());
		for (HmacAlgorithm value : HmacAlgorithm.values()) {
			register(value.function());
		}
	}

	/**
	 * 拆分的函数包，暂不做类型检查
	 */
	@Override
	public boolean isFor(Object object) {
		return false;
	}

}
