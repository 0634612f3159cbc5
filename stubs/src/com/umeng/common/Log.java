package com.umeng.common;

/**
 * Stand-in for the analytics SDK's log helper (not in the served analytics jar): writes to the
 * Android log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
