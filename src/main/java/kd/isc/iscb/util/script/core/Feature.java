package kd.isc.iscb.util.script.core;

import java.text.Collator;
import java.util.Locale;

import kd.isc.iscb.util.script.misc.Const;

public final class Feature {

	/**
	 * Orders text in comparisons and max/min. A deployer may set another collator once.
	 */
	public static final Const<Collator> COLLATOR = new Const<Collator>(Collator.getInstance(Locale.CHINA));

	private Feature() {
	}
}
