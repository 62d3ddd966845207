package com.velvono.magnet.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A file cache entry: the file dir + name (joined as plain strings), filled from a url on demand.
 * Also static helpers for files, assets and bitmaps.
 */
public class BitmapToolkit {
	private static final String TAG = "BitmapToolkit";
	public static final String DIR_DEFAULT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/velvono_magnet/";
	public static final String DIR_THUMB = DIR_DEFAULT + "thumb/";
	public static final String DIR_JSON_DB = DIR_DEFAULT + "jsondb/";

	private final String mDir;
	private final String mUrl;
	private String mFileName;

	/** The file dir + fileName, with no url to fill it from. */
	public BitmapToolkit(String dir, String fileName) {
		mDir = dir;
		mUrl = null;
		mFileName = fileName;
	}

	/** The file dir + prefix + calculateMd5(url) + suffix, filled from url. */
	public BitmapToolkit(String dir, String url, String prefix, String suffix) {
		mDir = dir;
		mUrl = url;
		mFileName = (prefix == null ? "" : prefix) + calculateMd5(url) + (suffix == null ? "" : suffix);
	}

	public void setOutPutFileName(String fileName) {
		mFileName = fileName;
	}

	private String getPath() {
		return mDir + mFileName;
	}

	public String getAbsolutePath() {
		return new File(getPath()).getAbsolutePath();
	}

	public boolean isExist() {
		return new File(getPath()).isFile();
	}

	/** Writes the bytes to the file, making its folders; false on failure. */
	public boolean saveByte(byte[] bytes) {
		if (bytes == null)
			return false;
		File file = new File(getPath());
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			return true;
		} catch (IOException e) {
			MLOG.e(TAG, "save failed " + file + " : " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/** Downloads the url; null on failure. */
	public byte[] loadBytesNet() {
		if (!Utils.exist(mUrl))
			return null;
		HttpToolkit http = new HttpToolkit(mUrl);
		if (http.DoGet() == 200) {
			return http.GetResponseBytes();
		}
		return null;
	}

	/** The file's bytes, else downloaded and saved; null when neither works. */
	public byte[] loadBytesNetOrLocal() {
		byte[] bytes = getBytesFromFile(getPath());
		if (bytes == null) {
			bytes = loadBytesNet();
			if (bytes != null) {
				saveByte(bytes);
			}
		}
		return bytes;
	}

	/**
	 * The file decoded, else downloaded, saved and decoded; null when neither works. Downloads
	 * that do not decode are not saved.
	 */
	public Bitmap loadBitmapNetOrLocal() {
		Bitmap bmp = loadLocalBitmap(getPath());
		if (bmp == null) {
			byte[] bytes = loadBytesNet();
			if (bytes != null) {
				bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bmp != null) {
					saveByte(bytes);
				}
			}
		}
		return bmp;
	}

	/** null when the file is missing or not an image. */
	public Bitmap loadLocalBitmap(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		return BitmapFactory.decodeFile(path);
	}

	/** Lower-case hex MD5 of the UTF-8 text; null counts as "". */
	public static String calculateMd5(String in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((in == null ? "" : in).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The file's bytes; null when it is missing or unreadable. */
	public static byte[] getBytesFromFile(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
					break;
				read += n;
			}
			if (read < bytes.length) {
				byte[] shorter = new byte[read];
				System.arraycopy(bytes, 0, shorter, 0, read);
				bytes = shorter;
			}
			return bytes;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** The asset decoded; null when it is missing. */
	public static Bitmap getBitmapFromAssert(Context ctx, String path) {
		InputStream in = null;
		try {
			in = ctx.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static Drawable getDrawableFromAsserts(Context ctx, String path) {
		Bitmap bmp = getBitmapFromAssert(ctx, path);
		return bmp == null ? null : new BitmapDrawable(ctx.getResources(), bmp);
	}

	/** A round copy, cropped to the centred square; the source is left as it was. */
	public static Bitmap createCircleBmp(Bitmap src) {
		if (src == null)
			return null;
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
		return out;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
