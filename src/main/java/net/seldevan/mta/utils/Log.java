/*
 * Gates platform logging by one static level shared by every caller; each method logs only when
 * the level reaches its threshold.
 */
package net.seldevan.mta.utils;

/**
 * Level-gated wrapper of android.util.Log for the SIP layer. Level 1 lets only errors through,
 * 2 adds warnings, 3 info, 4 debug and 5 verbose.
 */
public class Log {

	/**
	 * Defaults to 3, so errors, warnings and info pass and debug is dropped until setLogLevel
	 * raises the level.
	 */
	private static int logLevel = 3;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void e(String tag, String msg) {
		if (logLevel >= 1) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (logLevel >= 2) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logLevel >= 3) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (logLevel >= 4) {
			android.util.Log.d(tag, msg);
		}
	}
}
