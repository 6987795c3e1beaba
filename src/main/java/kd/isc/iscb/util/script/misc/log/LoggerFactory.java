/*
 * Supplies a Logger per class through the replaceable holder REF. The default factory wraps a
 * java.util.logging logger named after the class's getName(), and creates a fresh adapter on each
 * call.
 */
package kd.isc.iscb.util.script.misc.log;

import java.util.logging.Level;

import kd.isc.iscb.util.script.misc.Const;

/**
 * A host may set REF once to route the library's logs; the default writes through java.util.logging.
 */
public abstract class LoggerFactory {

	public static final Const<LoggerFactory> REF = new Const<LoggerFactory>(new LoggerFactory() {
		@Override
		public Logger getLogger(Class<?> type) {
			// Loggers of one class share the JUL logger's level and handlers. debug maps to FINE,
			// so it shows only when that level is enabled; error maps to SEVERE and passes the
			// cause along.
			final java.util.logging.Logger log = java.util.logging.Logger.getLogger(type.getName());
			return new Logger() {
				@Override
				public void debug(String message) {
					log.fine(message);
				}

				@Override
				public void info(String message) {
					log.info(message);
				}

				@Override
				public void warn(String message) {
					log.warning(message);
				}

				@Override
				public void error(String message, Throwable cause) {
					log.log(Level.SEVERE, message, cause);
				}
			};
		}
	});

	public abstract Logger getLogger(Class<?> type);
}
