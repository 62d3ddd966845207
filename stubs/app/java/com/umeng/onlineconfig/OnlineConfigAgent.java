/*
 * Stand-in for UMeng's online config (com.umeng.onlineconfig.OnlineConfigAgent), whose server
 * can't be had here: the parameters are read from the JSON object file that the system property
 * "umeng.config" names. Without that file there are no parameters, and every caller keeps its
 * default.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class OnlineConfigAgent {
	public static final String CONFIG_PROPERTY = "umeng.config";
	private static final String TAG = "OnlineConfigAgent";
	private static OnlineConfigAgent _inst;
	private boolean mDebug;
	private UmengOnlineConfigureListener mListener;
	private JSONObject mParams = new JSONObject();

	public static synchronized OnlineConfigAgent getInstance() {
		if (_inst == null) {
			_inst = new OnlineConfigAgent();
		}
		return _inst;
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
		mListener = listener;
	}

	public void updateOnlineConfig(Context context) {
		JSONObject params = new JSONObject();
		String file = System.getProperty(CONFIG_PROPERTY);
		if (file != null && file.length() > 0) {
			try {
				params = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			} catch (Exception e) {
				Log.e(TAG, "config not read: " + file + " " + e);
			}
		}
		mParams = params;
		if (mDebug) {
			Log.d(TAG, "online config " + mParams);
		}
		if (mListener != null) {
			mListener.onDataReceived(mParams);
		}
	}

	/** The parameter's text, or null when the config has none. */
	public String getConfigParams(Context context, String key) {
		return mParams.has(key) ? mParams.optString(key) : null;
	}
}
