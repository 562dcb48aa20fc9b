package jcc.loglib.lidl.utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Log of the lidl module, through log4j; level 0 error, 1 warning, 2 information, 3 debug.
 */
public class LDLogger {
	private static final Level[] LEVELS = { Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG };

	public static void log(Class source, int level, String message) {
		Logger.getLogger(source).log(LEVELS[Math.max(0, Math.min(level, 3))], message);
	}
}
