package kd.isc.iscb.util.script.core;

/**
 * A name taken as written, such as the name after the function keyword.
 */
public class QName implements Identifier {

	private final String name;

	public QName(String name) {
		this.name = name;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
