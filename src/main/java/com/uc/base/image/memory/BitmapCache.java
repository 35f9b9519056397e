/*
 * Process-wide registry of decoded bitmaps, keyed by Bitmap.hashCode, which holds each bitmap only
 * through a weak reference in CachedBitmap. add registers a bitmap under a lock on the entry map,
 * and for a new entry checks whether it is larger than the screen. The static enabled flag turns
 * registration off globally.
 */
package com.uc.base.image.memory;

import android.graphics.Bitmap;

import com.uc.base.image.log.Loggers;
import com.uc.base.image.log.Log;
import com.uc.common.util.display.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

public final class BitmapCache {
	public static boolean enabled = true;
	private final HashMap<Integer, CachedBitmap> entries = new HashMap<Integer, CachedBitmap>();

	/**
	 * The holder class creates the single instance lazily and thread-safely on the first
	 * getInstance call.
	 */
	private static final class SingletonHolder {
		public static BitmapCache INSTANCE = new BitmapCache();
	}

	public static BitmapCache getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private BitmapCache() {
	}

	public void add(Bitmap bitmap, String url, String consumer) {
		if (bitmap == null || !enabled) {
			return;
		}
		synchronized (entries) {
			StringBuilder sb = new StringBuilder();
			sb.append("add bitmap, url: ").append(url).append(" bitmap: ").append(bitmap)
					.append(" hashCode: ").append(bitmap.hashCode());
			// An existing entry with the same hash code blocks the new one, even when it comes
			// from a different bitmap, so the size check runs once per hash.
			if (entries.containsKey(bitmap.hashCode())) {
				return;
			}
			CachedBitmap cached = new CachedBitmap(bitmap, url);
			this.entries.put(cached.hash, cached);
			reportBigBitmap(bitmap, consumer, url);
		}
	}

	private static void reportBigBitmap(Bitmap bitmap, String consumer, String url) {
		// A bitmap counts as big if either side exceeds the matching screen side; for example,
		// 1200x800 on a 1080x1920 screen is big.
		boolean bwExceeded = bitmap.getWidth() > DisplayUtil.getScreenWidth();
		boolean bhExceeded = bitmap.getHeight() > DisplayUtil.getScreenHeight();
		if (bwExceeded || bhExceeded) {
			Log.info("big size, width: " + bitmap.getWidth() + " height: " + bitmap.getHeight()
					+ " url: " + url);

			Map<String, String> stats = new HashMap<String, String>();
			stats.put("b_w", Integer.toString(bitmap.getWidth()));
			stats.put("b_h", Integer.toString(bitmap.getHeight()));
			stats.put("util", consumer);
			stats.put("url", url);
			Loggers.getStatsLogger();
		}
	}
}
