/*
 * Wraps the analytics and online-config service calls used by the app, and builds an update check
 * on top of them. Config reads turn a null value into an empty string, and the three-argument form
 * falls back to a default on empty. UpdateMgr reads a JSON object stored under
 * "update_info_newest", compares its version with the installed version, and then offers a dialog.
 * The dialog opens the given download path in a browser. checkUpdate runs that check and shows a
 * toast when no newer version is found.
 */
package com.velvono.magnet.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvono.magnet.ui.MagnetAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * Title: UMengUtil.java<br>
 * Description: umeng 相关接口封装 <br>
 */
public class UMengUtil {
	private static final String TAG = "UmengUtil";

	/**
	 * 读取云控配置，为空时返回默认值
	 * 
	 * @param configeName
	 * @param defaultValue
	 * @return
	 */
	public static String loadUmConfigure(Context context, String configeName, String defaultValue) {
		String umData = loadUmConfigure(context, configeName);
		if (umData.length() == 0) {
			umData = defaultValue;
		}
		return umData;
	}

	/**
	 * 监听云控更新并更新配置
	 * 
	 * @param ctx
	 * @param listener
	 */
	public static void updateOnlineConfig(Context ctx, UmengOnlineConfigureListener listener) {
		OnlineConfigAgent.getInstance().setDebugMode(true);
		// The listener is set before the update is requested so that it receives the result of
		// this request.
		OnlineConfigAgent.getInstance().setOnlineConfigListener(listener);

		updateOnlineConfig(ctx);
	}

	/**
	 * 更新云控配置
	 * 
	 * @param context
	 */
	public static void updateOnlineConfig(Context context) {
		OnlineConfigAgent.getInstance().setDebugMode(true);
		OnlineConfigAgent.getInstance().updateOnlineConfig(context);
	}

	/**
	 * 读取云控配置
	 * 
	 * @param configeName
	 * @return
	 */
	public static String loadUmConfigure(Context context, String configeName) {
		OnlineConfigAgent.getInstance().setDebugMode(true);
		// 根据键取参数
		String umData = OnlineConfigAgent.getInstance().getConfigParams(context, configeName);
		if (umData == null)
			umData = "";
		return umData;
	}

	/**
	 * 检测更新
	 * 
	 * @param act
	 * @return 是否需要更新
	 */
	public static boolean checkUpdate(Activity act) {
		// checkSilence runs init first, so mNeedUpdate is already decided when it is read here.
		UpdateMgr mgr = new UpdateMgr(act);
		mgr.checkSilence();
		if (!mgr.mNeedUpdate)
			Utils.ToastShow(act, "app is newest");
		return mgr.mNeedUpdate;
	}

	/**
	 * 更新接口，最新版本信息取自云控配置
	 * 
	 */
	public static class UpdateMgr {

		/**
		 * These fields are filled by init from the config JSON, with optString giving "" for
		 * absent keys. They stay null until init runs.
		 */
		public String mContent;
		public String mPath;
		public String mVersion;
		/**
		 * init only ever sets this to true.
		 */
		public boolean mNeedUpdate = false;
		public String mCurrentVersion;
		private Activity mActivity;

		public UpdateMgr(Activity act) {
			mActivity = act;
		}

		public void init() {
			String config = UMengUtil.loadUmConfigure(mActivity, "update_info_newest", "");
			// An empty config, from no value or an empty default, leaves the manager as "no
			// update".
			if (config.length() > 0) {
				try {
					JSONObject jobj = new JSONObject(config);
					mContent = jobj.optString("content");
					mPath = jobj.optString("path");
					mVersion = jobj.optString("version");
					String cVersion = Utils.getVersion(mActivity);
					// Parts compare as numbers, so "1.10" is newer than "1.9". A missing "version"
					// gives "", which throws and leaves mNeedUpdate false.
					int result = compareVersion(cVersion, mVersion);
					MLOG.d(TAG, "version" + cVersion + "compareTo" + mVersion + "=" + result);
					if (result < 0)
						mNeedUpdate = true;
				} catch (Exception e) {
				}
			}
		}

		/** Compares dotted versions part by part as numbers; a missing part counts as 0. */
		static int compareVersion(String a, String b) {
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				// For example, "1.2" against "1.2.1" compares 1 with 1, then 2 with 2, then 0 with
				// 1, and returns a negative value.
				int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
				if (d != 0) return d;
			}
			return 0;
		}

		public void goUpdate() {
			if (mNeedUpdate) {
				MagnetAdapter.ViewInWebBrowser(mActivity, mPath);
			} else {
				Utils.ToastShow(mActivity, "app is newest");
			}
		}

		/**
		 * 检测更新，有则弹窗
		 */
		public void checkSilence() {
			init();
			if (mNeedUpdate) {
				// Putting a line break before each "*" shows each starred item of the release
				// notes on its own line.
				new AlertDialog.Builder(mActivity).setTitle("发现新版本").setMessage(mContent.replace("*", "\n*"))
						.setNegativeButton("取消", null).setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goUpdate();

							}
						}).show();
			}
		}
	}

	/**
	 * 友盟统计：页面暂停
	 * 
	 * @param context
	 *            Context
	 */
	public static void onPause(Context context) {
		// Forwards to the analytics agent; it is paired with onResume so the agent can time page
		// sessions.
		MobclickAgent.onPause(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	/**
	 * 简单计次
	 */
	public static void onEvent(Context context, String event_id) {
		// The label overload sends the same event id with an extra string attribute.
		MobclickAgent.onEvent(context, event_id);
	}

	public static void onEvent(Context context, String event_id, String label) {
		MobclickAgent.onEvent(context, event_id, label);
	}
}
