package com.velvono.magnet.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Static helpers for strings, views, toasts, the clipboard and package information.
 */
public class Utils {
	private static final String TAG = "Utils";
	private static final Random sRandom = new Random();

	/** Non-null and not empty. */
	public static boolean exist(String s) {
		return s != null && s.length() > 0;
	}

	/** Whether whole holds part; false when either is null. */
	public static boolean contain(String part, String whole) {
		return part != null && whole != null && whole.contains(part);
	}

	/**
	 * The first text from start to the next end after it, the markers kept when include. For
	 * example ("a[b]c", "[", "]", false) gives "b". Returns null when s, start or end is missing.
	 */
	public static String getSubString(String s, String start, String end, boolean include) {
		if (s == null || start == null || end == null)
			return null;
		int begin = s.indexOf(start);
		if (begin < 0)
			return null;
		int stop = s.indexOf(end, begin + start.length());
		if (stop < 0)
			return null;
		return include ? s.substring(begin, stop + end.length())
				: s.substring(begin + start.length(), stop);
	}

	/**
	 * Replaces every occurrence of from; the inserted text is not scanned again. A null input is
	 * returned as is, and an empty from changes nothing.
	 */
	public static String replace(String in, String from, String to) {
		if (in == null || !exist(from))
			return in;
		return in.replace(from, to == null ? "" : to);
	}

	/** A random index below size, or 0 when size is not positive. */
	public static int getRandomIndex(int size) {
		return size > 0 ? sRandom.nextInt(size) : 0;
	}

	public static int getRandomIndex(Vector<?> items) {
		return getRandomIndex(items == null ? 0 : items.size());
	}

	/** The html rendered as styled text; null gives empty text. */
	public static Spanned getSpannedText(String html) {
		return Html.fromHtml(html == null ? "" : html);
	}

	/** Sets GONE or VISIBLE; a null view is skipped. */
	public static void setGone(View view, boolean gone) {
		if (view != null) {
			view.setVisibility(gone ? View.GONE : View.VISIBLE);
		}
	}

	public static void setParentVisibility(View view, int visibility) {
		if (view != null && view.getParent() instanceof View) {
			((View) view.getParent()).setVisibility(visibility);
		}
	}

	/** Shows or hides the loading view on the activity's UI thread. */
	public static void showLoading(Activity act, final View loading, final boolean show) {
		if (loading == null)
			return;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				setGone(loading, !show);
			}
		};
		if (act != null) {
			act.runOnUiThread(r);
		} else {
			r.run();
		}
	}

	public static void ToastShow(Context ctx, String msg) {
		if (ctx == null || msg == null)
			return;
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** Puts content on the clipboard as plain text, then toasts toast when it is not empty. */
	public static void copyToClipboard(Context ctx, String content, String toast) {
		if (ctx == null)
			return;
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
		}
		if (exist(toast)) {
			ToastShow(ctx, toast);
		}
	}

	/** Whether some activity takes the intent. */
	public static boolean isExistIntent(Context ctx, Intent intent) {
		if (ctx == null || intent == null)
			return false;
		List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
		return list != null && list.size() > 0;
	}

	/** Opens this app's page in a market app, or toasts when no app takes it. */
	public static void starInMarket(Context ctx) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ ctx.getPackageName()));
		if (!(ctx instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (isExistIntent(ctx, i)) {
			ctx.startActivity(i);
		} else {
			ToastShow(ctx, "no app market found");
		}
	}

	/** The app's label, or "" when it cannot be read. */
	public static String getAppName(Context ctx) {
		try {
			CharSequence label = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
			return label == null ? "" : label.toString();
		} catch (RuntimeException e) {
			MLOG.e(TAG, "getAppName " + e);
			return "";
		}
	}

	/** The app's versionName, or "" when it cannot be read. */
	public static String getVersion(Context ctx) {
		try {
			String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The display size as a Rect at (0, 0). */
	public static Rect getDisplayRect(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && wm.getDefaultDisplay() != null) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			return new Rect(0, 0, size.x, size.y);
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	public static void showSoftInput(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideSoftInput(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
