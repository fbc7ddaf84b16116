/*
 * Holds one process-wide bitmap cache, created when the class loads, and looks bitmaps up in it by
 * ISBN.
 */
package com.talrenix.utils.bitmapcache;

import android.graphics.Bitmap;

import com.talrenix.utils.LogUtil;

import unnamed.BitmapCache;
import unnamed.HashMapBitmapCache;

public class BitmapFactoryCached {

	public static final BitmapCache cache;
	
	static {
		LogUtil.d(BitmapFactoryCached.class.getSimpleName(), "Usando Hashmap como cache de bitmaps");
		cache = new HashMapBitmapCache();
	}
	public static Bitmap getBitmap(String isbn) {
		return cache.getBitmap(isbn);
	}

}
