/*
 * Stand-in for the ad wrapper CP_Banner_GDT, whose ad service can't be had here: it serves no
 * ads and lets every caller run.
 */
package com.velvono.magnet.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velvono.magnet.data.NewsInfo;

public class CP_Banner_GDT {
	public CP_Banner_GDT(Activity act) {
	}

	public void showBannerAfterInit(ViewGroup container) {
	}

	public void show() {
	}

	public void loadNative() {
	}

	/** No native ad is served, so none is inserted. */
	public NewsInfo getNativeAD() {
		return null;
	}

	public static void onExposured(Object ad, View view) {
	}

	/** True only for a native-ad row, which this stand-in never serves. */
	public static boolean onClickNativeAD(NewsInfo news, View view) {
		return news != null && news.isType(NewsInfo.TYPE_NATIVE);
	}
}
