package kd.isc.iscb.util.script.core;

public enum LiteralQuotation {
	/** "text" */
	QUOT,
	/** 'text' */
	APOS,
	/** `text` */
	REG
}
