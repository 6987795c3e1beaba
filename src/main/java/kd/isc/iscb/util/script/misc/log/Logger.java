/*
 * A four-level logging contract, debug, info, warn and error, in which only error also carries a
 * Throwable cause alongside its message.
 */
package kd.isc.iscb.util.script.misc.log;

public interface Logger {

	/**
	 * Drops every message.
	 */
	Logger NONE = new Logger() {
		@Override
		public void debug(String message) {
		}

		@Override
		public void info(String message) {
		}

		@Override
		public void warn(String message) {
		}

		@Override
		public void error(String message, Throwable cause) {
		}
	};

	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(String message, Throwable cause);
}
