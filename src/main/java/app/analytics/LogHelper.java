/*
 * Fixes a Logger's level and two flags so callers pass only a message and up to three arguments.
 * Unused arguments are sent as null.
 */
package app.analytics;

public final class LogHelper {
	public final Logger logger;
	public final int level;
	public final boolean sampled;
	public final boolean throttled;
	
	public LogHelper(Logger log, int level, boolean throttled, boolean sampled) {
		logger = log;
		this.level = level;
		this.throttled = throttled;
		this.sampled = sampled;
	}
	
	public final void logMessage(String message) {
		logger.log(level, throttled, sampled, message, null, null, null);
	}
	
	public final void logWithTwoArgs(Object arg1, Object arg2, String message) {
		logger.log(level, throttled, sampled, message, arg1, arg2, null);
	}

	public final void logWithOneArg(Object arg, String message) {
		logger.log(level, throttled, sampled, message, arg, null, null);
	}

	/**
	 * Unlike the one- and two-argument variants, this one takes the message first, so argument
	 * order differs between these methods.
	 */
	public final void logWithThreeArgs(String message, Object arg1, Object arg2, Object arg3) {
		logger.log(level, throttled, sampled, message, arg1, arg2, arg3);
	}
}
