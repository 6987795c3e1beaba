package kd.isc.iscb.util.script.core;

import kd.isc.iscb.util.script.util.DummyIdentifier;

/**
 * A name taken as written, such as the name after the function keyword.
 */
public class QName extends DummyIdentifier {

	public QName(String name) {
		super(name);
	}
}
