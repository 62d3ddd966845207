package com.velvono.magnet.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One per process over the app's SharedPreferences. put* calls are kept in a pending editor until
 * commit() writes them.
 */
public class ConfigHelper {
	private static ConfigHelper _inst;
	private final SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	private ConfigHelper(Context ctx) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mPref = PreferenceManager.getDefaultSharedPreferences(app);
	}

	public static synchronized ConfigHelper GetInstance(Context ctx) {
		if (_inst == null) {
			_inst = new ConfigHelper(ctx);
		}
		return _inst;
	}

	public boolean loadBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public synchronized void putBoolean(String key, boolean value) {
		if (mEditor == null) {
			mEditor = mPref.edit();
		}
		mEditor.putBoolean(key, value);
	}

	/**
	 * Writes the pending values synchronously; returns false when the write failed.
	 */
	public synchronized boolean commit() {
		if (mEditor == null)
			return true;
		boolean result = mEditor.commit();
		mEditor = null;
		return result;
	}
}
