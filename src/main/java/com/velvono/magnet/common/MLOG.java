package com.velvono.magnet.common;

import android.util.Log;

/**
 * Thin switch over android.util.Log. Logging is off until forceEnable() is called.
 */
public class MLOG {
	private static boolean sEnable = false;

	public static void forceEnable() {
		sEnable = true;
	}

	public static void i(String tag, String msg) {
		if (sEnable)
			Log.i(tag, "" + msg);
	}

	public static void d(String tag, String msg) {
		if (sEnable)
			Log.d(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		if (sEnable)
			Log.e(tag, "" + msg);
	}
}
