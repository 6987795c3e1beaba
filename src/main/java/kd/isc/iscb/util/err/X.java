package kd.isc.iscb.util.err;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * An error entry; it builds its error exactly as E does.
 */
public class X extends E {

	public X(MultiLangEnumBridge template, Class<? extends ResourceBundle> bundle) {
		super(template, bundle);
	}
}
