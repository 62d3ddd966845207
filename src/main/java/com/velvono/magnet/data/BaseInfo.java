/*
 * Base type for list items that carry a name, key, icon URL and HTML content, and that load their
 * own avatar and portrait bitmaps. Loading goes through BitmapToolkit, trying an asset, then a
 * file on storage, then the network. The icon file name from getIconName ties those sources
 * together. Subclasses supply the display text, icon name and JSON name. Static helpers find items
 * in a Vector by key or name, merge item lists without repeating a key, and inflate one tagged
 * view per item into a container.
 */
package com.velvono.magnet.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvono.magnet.R;
import com.velvono.magnet.common.BitmapToolkit;
import com.velvono.magnet.common.MLOG;
import com.velvono.magnet.common.Utils;

import java.util.Vector;

import org.json.JSONObject;

public abstract class BaseInfo {

	/**
	 * Prefix that FilterBySearch adds to a search term and FormatFilter removes again.
	 */
	public static final String SEARCH_FLAG = "搜索:";
	private static final String DIR_IMG = "img/";
	private static final String DIR_JSON = "json/";
	/**
	 * Shared by every item and built once by initImageGetter, so only the first Context passed to
	 * it is kept.
	 */
	protected static Html.ImageGetter imageGetter = null;
	public float mCompareFloat = 0;
	public int mValueToSum = 0;
	// ui
	public String mName;
	public String mIcon;
	public String mPortraitURL;
	public String mTitle;
	public Bitmap mAvatar;
	protected Drawable mPortrait;
	public String mHtmlContent;
	public String mKey;
	public boolean bNew;

	//filter
	public String[] mFilters;


	/**
	 * The getter reads each Html image source as a numeric drawable resource id, so a non-numeric
	 * source throws from parseInt. Bounds are set to the intrinsic size so Html can lay the
	 * drawable out.
	 */
	protected static void initImageGetter(final Context ctx) {
		if (imageGetter == null) {
			imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = ctx.getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}
			};
		}
	}

	public int hintIcon = 0;
	protected String mMatchKeys = "";
	public String[] mMatchFilters = null;
	public boolean isCirclrAvatar = false;
	private BitmapToolkit mbt;

	public void setMatchKey(String matchKeys) {
		mMatchKeys = matchKeys;
	}

	public boolean isExistMatchKeys() {
		return Utils.exist(mMatchKeys);
	}

	/**
	 * Uses a plain substring test, so a key that already appears inside an earlier key (such as
	 * "ab" after "abc") is not added.
	 */
	public void addMatchKey(String matchKeyToAdd) {
		if (!mMatchKeys.contains(matchKeyToAdd)) mMatchKeys += "@" + matchKeyToAdd;
	}

	/**
	 * Splits the "filter" value on ';' and keeps the pieces in mMatchFilters: "x;y" gives
	 * ["x","y"], and each piece is then appended as a key. Without "filter", nothing changes.
	 */
	public void addMatchKey(JSONObject info) {
		if (info.has("filter")) {
			mMatchFilters = info.optString("filter").split(";");
			for (int i = 0; i < mMatchFilters.length; i++) {
				addMatchKey(mMatchFilters[i]);
			}
		}
	}

	public abstract Spanned getShowName();

	public abstract Spanned getShowDes();

	public abstract String getIconName();

	public abstract String getJsonName();

	public static String FilterBySearch(String in) {
		return SEARCH_FLAG + in;
	}

	public static String FormatFilter(String in) {
		return in.replace(SEARCH_FLAG, "");
	}

	/**
	 * Returns null without scanning when Utils.exist rejects the key. Otherwise it calls equals on
	 * each item's mKey, so every item needs a non-null key.
	 */
	public static BaseInfo getByKey(Vector<BaseInfo> items, String key) {
		if (Utils.exist(key)) {
			for (BaseInfo item : items) {
				if (item.mKey.equals(key)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first item whose name equals the given key, or null if none matches.
	 */
	public static BaseInfo getByName(Vector<BaseInfo> items, String key) {
		if (items == null) return null;
		for (BaseInfo item : items) {
			if (item.mName.equals(key)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Synchronized on the item. The cache-only lookup runs first and the toolkit's
	 * network-or-local load runs only if that finds nothing. With isCirclrAvatar set, the result
	 * is replaced by a circular copy, and the original goes through recycleAvatar.
	 */
	public synchronized Bitmap getAvatar(Context context) {
		// try
		getAvatarCacheOnly(context);
		// get again
		if (mAvatar == null) {
			mAvatar = getAvatarBitmapToolKit().loadBitmapNetOrLocal();
		}
		if (isCirclrAvatar && mAvatar != null && !mAvatar.isRecycled()) {
			Bitmap avatar = BitmapToolkit.createCircleBmp(mAvatar);
			recycleAvatar();
			mAvatar = avatar;
		}
		return mAvatar;
	}
	
	/**
	 * Loads the avatar and releases it at once. The result is true only if a bitmap was loaded and
	 * was immutable, because recycleAvatar recycles only immutable bitmaps.
	 */
	public boolean existAvatar(Context ctx){
		getAvatar(ctx);
		return recycleAvatar();
	}
	
	/**
	 * Always clears mAvatar, but calls recycle() only on an immutable bitmap. The return value
	 * reports whether that happened.
	 */
	public boolean recycleAvatar() {
		boolean recycled = false;
		if (mAvatar != null && !mAvatar.isMutable()) {
			mAvatar.recycle();
			recycled = true;
		} else {
			recycled = false;
		}
		mAvatar = null;
		return recycled;
	}

	public void viewDetail(Context act) {
	};

	/**
	 * The list and index are ignored here, and the call goes to the single-argument form that
	 * subclasses override.
	 */
	public void viewDetail(Context act, Vector<BaseInfo> items, int index) {
		viewDetail(act);
	}
	
	public void viewDetail(Context act, Vector<BaseInfo> items, String key) {
		viewDetail(act);
	}

	/**
	 * Follows the same lookup order as getAvatar but never makes the circular copy.
	 */
	public Bitmap getAvatarNoDefault(Context context) {
		getAvatarCacheOnly(context);
		if (mAvatar == null) {
			mAvatar = getAvatarBitmapToolKit().loadBitmapNetOrLocal();
		}
		return mAvatar;
	}

	/**
	 * getAvatarRect only primes the shared dimension. The lookup order is the current mAvatar,
	 * then the asset img/<icon name>, then the toolkit's file on storage. Nothing is fetched from
	 * the network here.
	 */
	public Bitmap getAvatarCacheOnly(Context context) {
		getAvatarRect(context);
		if (mAvatar == null) {
			mAvatar = BitmapToolkit.getBitmapFromAssert(context, getIconAssertPath());
		}
		if (mAvatar == null) {
			mAvatar = getAvatarBitmapToolKit().loadLocalBitmap(getAvatarBitmapToolKit().getAbsolutePath());
		}
		return mAvatar;
	}

	public String getIconAssertPath() {
		return dirAssetIcon() + getIconName();
	}
	
	public String getIconSDCardPath() {
		return dirSDCardIcon() + getIconName();
	}

	/**
	 * Created once per item from mIcon and dirSDCardIcon, so later changes to either do not affect
	 * it. The output name is getIconName, so a download is saved where the local lookup in
	 * getAvatarCacheOnly reads it.
	 */
	public BitmapToolkit getAvatarBitmapToolKit() {
		if(mbt == null){
			mbt = new BitmapToolkit(dirSDCardIcon(), mIcon, "", "");
			mbt.setOutPutFileName(getIconName());
		}
		return mbt;
	}

	public String getSDCardDir() {
		return BitmapToolkit.DIR_DEFAULT;
	}

	/**
	 * For example, if getSDCardDir returns "D/", this gives "D/img/". NewsInfo overrides
	 * getSDCardDir.
	 */
	public String dirSDCardIcon() {
		return getSDCardDir() + DIR_IMG;
	}

	public String dirSDCardJson() {
		return getSDCardDir() + DIR_JSON;
	}

	public String dirAssetIcon() {
		return DIR_IMG;
	}

	public String dirAssetJson() {
		return DIR_JSON;
	}

	/**
	 * A URL of 10 characters or fewer counts as having no icon.
	 */
	public boolean hasIcon() {
		return mIcon != null && mIcon.length() > 10;
	}

	/**
	 * Looks for the asset img/big_<icon name> first. Otherwise it loads mPortraitURL over the
	 * network or from storage under that same file name in the icon directory. It runs again on
	 * every call and overwrites mPortrait.
	 */
	public Drawable getPortrait(Context context) {
		final String filename = "big_" + getIconName();
		// get in soure first
		mPortrait = BitmapToolkit.getDrawableFromAsserts(context, dirAssetIcon() + filename);
		if (mPortrait == null) {
			MLOG.e("TAG", "portrait fail" + getShowName() + this.mKey);
			// try from net
			BitmapToolkit bt = new BitmapToolkit(dirSDCardIcon(), mPortraitURL, "", "");
			bt.setOutPutFileName(filename);
			Bitmap bmp = bt.loadBitmapNetOrLocal();
			if (bmp != null) {
				mPortrait = new BitmapDrawable(bmp);
			}
		}
		return mPortrait;
	}

	/**
	 * -1 means not read yet. The value is read from R.dimen.avatar_rect once and shared by all
	 * items.
	 */
	static int mAvatarRect = -1;

	public static int getAvatarRect(Context context) {
		if (mAvatarRect == -1) {
			mAvatarRect = (int) context.getResources().getDimension(R.dimen.avatar_rect);
		}
		return mAvatarRect;
	}

	public void recyclePortrait() {
		if (mPortrait != null) {
			// Detaching the callback stops the drawable from holding a reference to the view it
			// was last drawn in.
			mPortrait.setCallback(null);
		}
		mPortrait = null;
	}

	public Spanned getNameExifs() {
		return null;
	}

	public Spanned getNameExifs2() {
		return null;
	}

	/**
	 * With null or empty values, the container and title are hidden and their existing children
	 * stay. Otherwise the container is cleared and shown, and one layoutID view is inflated per
	 * item. Each view gets the item's avatar in imgID and the item as its tag. Views are returned
	 * in item order.
	 */
	public static Vector<View> inflateContain(final Activity act,
			final Vector<BaseInfo> values, final ViewGroup vg, View title,
			final int layoutID, final int imgID) {
		Vector<View> result = new Vector<View>();
		if (values != null && values.size() > 0) {
			vg.removeAllViews();
			Utils.setGone(vg, false);
			Utils.setGone(title, false);
			for (int i = 0; i < values.size(); i++) {
				final BaseInfo item = values.get(i);
				Bitmap bmp = item.getAvatar(act);
				// A missing avatar starts a background load. Because getAvatar is synchronized,
				// that thread and the getAvatar call below take turns on the same item.
				if (bmp == null) {
					new Thread() {
						public void run() {
							item.getAvatar(act);
						};
					}.start();
				}
				View itemView = LayoutInflater.from(act).inflate(layoutID,
						null);
				ImageView icon = (ImageView) itemView.findViewById(imgID);

				icon.setImageBitmap(item.getAvatar(act));

				vg.addView(itemView);
				result.add(itemView);
				itemView.setTag(item);
			}
		} else {
			Utils.setGone(vg, true);
			Utils.setGone(title, true);
		}
		return result;
	}

	public static boolean isExist(Vector<BaseInfo> in, BaseInfo item) {
		for (BaseInfo p : in) {
			if (p.mKey.equals(item.mKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * out grows as items are added, so a duplicate key inside toAdd is also skipped after its
	 * first copy.
	 */
	public static void addNoRepeat(Vector<BaseInfo> out, Vector<BaseInfo> toAdd) {
		for (BaseInfo add : toAdd) {
			if (!isExist(out, add)) out.add(add);
		}
	}
}
